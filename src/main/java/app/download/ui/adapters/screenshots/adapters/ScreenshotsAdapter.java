/*
 * Shows screenshot URLs as a row of images. Glide loads each one straight into the item view,
 * which the inflated layout must make an ImageView. Each image is requested at a fixed share of
 * the screen width with its original height. A tap passes the URL and its position to the optional
 * listener, and a null list shows nothing.
 */
package app.download.ui.adapters.screenshots.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.download.R;
import app.download.utils.AnimationsUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class ScreenshotsAdapter extends RecyclerView.Adapter<ScreenshotsAdapter.ScreenshotViewHolder> {

    public interface ScreenshotsAdapterListener {

        void onScreenshotClicked(String screenshotUrl, int position);
    }

    private Context context;
    private ScreenshotsAdapterListener listener;

    private List<String> screenshots;

    public ScreenshotsAdapter(Context context, List<String> screenshots, ScreenshotsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.screenshots = screenshots;
    }

    @Override
    public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScreenshotViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.screenshots_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ScreenshotViewHolder holder, final int position) {
        final String screenshotUrl = screenshots.get(position);
        // Divides the screen width by 2.5. For example, a width of 1080 gives 1080 / 2.5 = 432, so
        // every screenshot is requested 432 wide. The int cast drops any fraction, so 1000 / 2.5 =
        // 400.0 gives 400.
        int screenshotWidth = (int) (AnimationsUtils.getScreenDimen(context, AnimationsUtils.SCREEN_WIDTH) / 2.5);
        // Target.SIZE_ORIGINAL for the height means only the width is fixed. The height is not
        // forced to a set value.
        Glide.with(context).load(screenshotUrl)
                .override(screenshotWidth, Target.SIZE_ORIGINAL)
                .into((ImageView) holder.itemView);
        // Reports the URL and position as they were when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScreenshotClicked(screenshotUrl, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return screenshots == null ? 0 : screenshots.size();
    }

    public class ScreenshotViewHolder extends RecyclerView.ViewHolder {
        public ScreenshotViewHolder(View itemView) {
            super(itemView);
        }
    }
}
