/*
 * Shows app screenshots full screen in a swipeable pager. The URL list comes from APP_URLS_KEY,
 * and the page to open first comes from SCREENSHOT_POSITION_KEY, which defaults to 0.
 */
package app.download.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import app.download.R;
import app.download.ui.adapters.screenshots.adapters.FullScreenScreenshotsAdapter;

import java.util.ArrayList;

public class FullSizeScreenshotsActivity extends AppCompatActivity {
    private ViewPager vpFullScreenshots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar, and it is set before the layout is inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_size_screenshots);
        ArrayList<String> screenshotsUrl = getIntent().getStringArrayListExtra("APP_URLS_KEY");
        vpFullScreenshots = (ViewPager) findViewById(R.id.vp_screenshots);

        FullScreenScreenshotsAdapter fullScreenScreenshotsAdapter = new FullScreenScreenshotsAdapter(getSupportFragmentManager(),
                screenshotsUrl);
        vpFullScreenshots.setAdapter(fullScreenScreenshotsAdapter);
        // setCurrentItem is called after setAdapter, because the pager needs the adapter to know
        // which pages exist.
        vpFullScreenshots.setCurrentItem(getIntent().getIntExtra("SCREENSHOT_POSITION_KEY", 0));
    }
}
