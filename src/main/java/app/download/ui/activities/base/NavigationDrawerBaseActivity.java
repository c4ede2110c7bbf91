/*
 * Wraps every subclass layout inside one shared drawer layout, gives it a toolbar whose navigation
 * icon opens the drawer, and switches screens when a drawer entry is picked. setContentView drives
 * the setup: it inflates the frame, inserts the subclass layout, then builds the toolbar and
 * drawer. Subclasses report which drawer entry they are through getType, and picking that same
 * entry does nothing. Switching is delayed by 300 ms and uses fade animations, and only a switch
 * to MainActivity finishes the current screen. Back closes an open drawer before it leaves the
 * activity.
 */
package app.download.ui.activities.base;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.download.R;
import app.download.model.MenuItem;
import app.download.ui.activities.MainActivity;
import app.download.ui.activities.MyAppsActivity;
import app.download.ui.fragments.NavigationDrawerFragment;
import app.download.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class NavigationDrawerBaseActivity extends SearchBaseActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    protected static final int MAIN_ACTIVITY = 0;

    protected static final int MY_APPS_ACTIVITY = 1;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    private Handler handler;

    private static final long DRAWER_CLOSE_DELAY = 300L;

    @Override
    public void setContentView(int layoutResID) {
        // The frame is inflated without a parent, so it becomes the window's root view.
        DrawerLayout fullView = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_navigation_drawer, null);
        FrameLayout activityContainer = (FrameLayout) fullView.findViewById(R.id.activity_content);
        // The subclass layout is attached inside the activity_content frame of the drawer layout.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        // This calls the View overload of setContentView, not this int override, so it does not
        // recurse.
        super.setContentView(fullView);


        handler = new Handler();

        // The toolbar and drawer are set up only after the content is attached, because both look
        // up views by id. A subclass gets them simply by calling setContentView.
        setupToolbar();
        setupDrawer();
    }

    private void setupDrawer() {

        // for using its functions
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);


        // List order sets the drawer positions: 0 (apps and games) is MAIN_ACTIVITY and 1 (my
        // apps) is MY_APPS_ACTIVITY. Positions 2 and 3 fall to the "Coming soon!" toast.
        List<MenuItem> menuItems = new ArrayList<MenuItem>() {
            {
                add(new MenuItem(getString(R.string.apps_and_games), R.drawable.ic_apps));
                add(new MenuItem(getString(R.string.my_apps), R.drawable.ic_myapps));
                add(new MenuItem(getString(R.string.settings), R.drawable.ic_setting));
                add(new MenuItem(getString(R.string.facebook), R.drawable.ic_facebook));
            }
        };


        // Set up the drawer.
        int type = getType();
        Timber.d("Type - " + type);

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                menuItems,
                type);
        // The drawer starts closed whatever the fragment's setUp did.
        mNavigationDrawerFragment.closeDrawer();
    }

    @Override
    public void onNavigationStateChanged() {
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Picking the entry for the current screen is ignored; for example, on MyAppsActivity,
        // getType() is 1, so tapping position 1 starts nothing.
        if (position != getType()) {
            boolean toFinish = false;

            Intent openActivityIntent;

            switch (position) {
                case MAIN_ACTIVITY:
                    openActivityIntent = new Intent(this, MainActivity.class);
                    // Only the switch to the main screen finishes this one; my apps is stacked on
                    // top.
                    toFinish = true;
                    break;
                case MY_APPS_ACTIVITY:
                    AppLogger.logEventViewedMyApps(this);
                    openActivityIntent = new Intent(this, MyAppsActivity.class);
                    break;
                default:
                    Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
                    return;
            }

            final boolean finalToFinish = toFinish;

            final Intent intent = openActivityIntent;

            // The start waits DRAWER_CLOSE_DELAY (300 ms). Both values are copied into finals so
            // the Runnable can capture them.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    if (finalToFinish) {
                        finish();
                    }
                }
            }, DRAWER_CLOSE_DELAY);

        }
    }

    @Override
    public void onMenuClosed() {

    }

    @Override
    public void onMenuOpened() {

    }

    /**
     * The returned value is compared with drawer positions, so it should match MAIN_ACTIVITY,
     * MY_APPS_ACTIVITY or another entry's index.
     */
    protected abstract int getType();

    protected void openDrawer() {
        // The fragment may be null if it was not found in the layout, so the call is skipped.
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.openDrawer();
        }
    }

    @Override
    protected void setupToolbar() {

        // This assigns the toolbar field inherited from SearchBaseActivity, which setSearchView
        // later uses to hook the search menu item.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }

    }


}
