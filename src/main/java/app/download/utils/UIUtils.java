package app.download.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.download.R;

public class UIUtils {

    /** Width in dp that one app cell of a grid needs. */
    private static final int GRID_ITEM_WIDTH_DP = 100;
    private static final int MIN_GRID_COLUMNS = 3;

    /**
     * Columns of an app grid: as many 100dp cells as the screen width holds, at least 3
     * (a 320dp wide screen gives 3, a 600dp one 6).
     */
    public static int getNumberOfColumnsInRecyclerView(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(MIN_GRID_COLUMNS, widthDp / GRID_ITEM_WIDTH_DP);
    }

    /**
     * Tints the bar's indeterminate (spinning) drawable with the primary colour.
     */
    public static void paintProgressBar(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(progressBar.getContext(), R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
