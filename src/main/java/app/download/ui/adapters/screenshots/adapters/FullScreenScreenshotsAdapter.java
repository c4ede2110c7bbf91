/*
 * Pages through screenshot URLs and creates a full-screen screenshot fragment for the URL at each
 * position. A null list gives no pages.
 */
package app.download.ui.adapters.screenshots.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.download.ui.fragments.FullScreenScreenshotFragment;

import java.util.List;

public class FullScreenScreenshotsAdapter extends FragmentPagerAdapter {

    private List<String> screenshots;

    public FullScreenScreenshotsAdapter(FragmentManager fm, List<String> screenshots) {
        super(fm);
        this.screenshots = screenshots;
    }

    @Override
    public Fragment getItem(int position) {
        // The URL is read only when the pager asks for a new fragment for this position.
        return FullScreenScreenshotFragment.newInstance(screenshots.get(position));
    }

    @Override
    public int getCount() {
        return screenshots == null ? 0 : screenshots.size();
    }
}
