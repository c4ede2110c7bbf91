package app.download.ui.activities.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import app.download.events.BusProvider;

import com.anthonycr.grant.PermissionsManager;

/**
 * Root of the app's activities: listens on the bus while shown, so subclasses' @Subscribe methods
 * get events, and hands permission results to PermissionsManager.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
    }

    /**
     * From start to stop, so events that arrive while a dialog or the permission prompt covers the
     * screen (before onResume) still reach it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Called from onCreate. From Lollipop on the status bar is transparent, so a layout that fits
     * system windows (the drawer) draws its own colour behind it. Subclasses may override.
     */
    protected void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
