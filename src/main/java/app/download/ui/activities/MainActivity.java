/*
 * Home screen with three tabs (top charts, categories, game categories) that also binds to
 * DownloadService and enforces app updates. onCreate builds the pager, runs the first-launch work
 * and starts VersionCheckHandler. Its result arrives on the Otto bus in onVersionCheckReadyEvent,
 * which picks an obligatory or an optional update dialog. Accepting a dialog asks for storage
 * permission and then starts the download through DownloadsStarter, using the service bound in
 * onStart. The dialog fields are shared with onResume so that a pending prompt can be shown again.
 */
package app.download.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.transition.Fade;

import app.download.R;
import app.download.downloadmanager.DownloadService;
import app.download.events.OttoEvents;
import app.download.model.VersionCheckResponse;
import app.download.rest.resthandlers.VersionCheckHandler;
import app.download.ui.activities.base.NavigationDrawerBaseActivity;
import app.download.ui.fragments.BaseFragment;
import app.download.ui.fragments.CategoriesFragment;
import app.download.ui.fragments.GamesCategoriesFragment;
import app.download.ui.fragments.TopChartsFragment;
import app.download.utils.AppLogger;
import app.download.utils.DownloadsStarter;
import app.download.utils.PackageNameFromFileHandler;
import app.download.utils.PackagesUtils;
import app.download.utils.Utils;

import com.crashlytics.android.Crashlytics;
import com.lapism.searchview.SearchView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class MainActivity extends NavigationDrawerBaseActivity implements ServiceConnection {
    private static final int TOP_CHARTS_FRAGMENT_POSITION = 0;
    private static final int CATEGORIES_FRAGMENT_POSITION = 1;
    private static final int GAMES_CATEGORIES_FRAGMENT_POSITION = 2;

    private static final int NUMBER_OF_FRAGMENTS = 3;
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Progress dialog shown while the update downloads; it is non-null only after the user accepts
     * an update.
     */
    private ProgressDialog pd;
    /**
     * The two prompts are kept in fields so onResume can show them again.
     */
    private AlertDialog obligatoryAlert;
    private AlertDialog optionalAlert;
    /**
     * Set by onServiceConnected and null until binding completes; it is handed to
     * DownloadsStarter.
     */
    private DownloadService downloadService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupViewPager();
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored true means the first launch was already handled, and a missing value reads as
        // false, so this block runs once for each set of preference data.
        boolean firstTimeInApp = sPref.getBoolean("FIRST_TIME_IN_APP", false);
        if (!firstTimeInApp) {
            sPref.edit().putBoolean("FIRST_TIME_IN_APP", true).apply();
            // Once storage permission is granted, a background task looks for a package name in a
            // file and, if it finds one, opens that app's page.
            Utils.checkForExternalStoragePermission(this, new Utils.ExternalPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    new CheckAndOpenPackageAsyncTask(MainActivity.this).execute();
                }

                @Override
                public void onPermissionRefused() {

                }
            });
            Utils.setUpAlarm(this);
        }
        // Runs on every creation of this activity, not only on first launch.
        VersionCheckHandler.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUpdateDialogIfNecessary();
    }

    /**
     * Returning with the download progress still up dismisses it and shows the prompt again. For
     * example, after tapping update on the obligatory dialog, the button click has dismissed that
     * dialog, so it is no longer showing and is shown again here. The optional prompt is checked
     * first.
     */
    private void showUpdateDialogIfNecessary() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            if (optionalAlert != null && !optionalAlert.isShowing()) {
                optionalAlert.show();
            } else if (obligatoryAlert != null && !obligatoryAlert.isShowing()) {
                obligatoryAlert.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is the service's LocalBinder, which returns the service object directly.
        downloadService = ((DownloadService.LocalBinder) iBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each start binds again; one unbind releases them all, so the application context holds
        // this screen no longer.
        if (downloadService != null) {
            getApplicationContext().unbindService(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds through the application context on every start, with BIND_AUTO_CREATE so the
        // service is created if it is not running.
        getApplicationContext().bindService(new Intent(this, DownloadService.class), this, Context.BIND_AUTO_CREATE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }

    @Subscribe
    public void onSearchSuggestionsReady(OttoEvents.SearchSuggestionsReadyEvent searchSuggestionsReadyEvent) {
        if (searchSuggestionsReadyEvent != null && searchSuggestionsReadyEvent.getSuggestions() != null) {
            updateSearchSuggestions(searchSuggestionsReadyEvent.getSuggestions());
        }
    }

    @Subscribe
    public void onVersionCheckReadyEvent(OttoEvents.VersionCheckResultReadyEvent versionCheckResultReadyEvent) {
        if (versionCheckResultReadyEvent != null && versionCheckResultReadyEvent.getVersionCheckResponse() != null) {
            VersionCheckResponse versionCheckResponse = versionCheckResultReadyEvent.getVersionCheckResponse();
            int localVersionCode = PackagesUtils.getVersionCode(this, getPackageName());
            if (localVersionCode < versionCheckResponse.getMinRequired()) {
                showObligatoryVersionUpdateDialog(versionCheckResponse, versionCheckResponse.getVersionCode());
            } else if (localVersionCode < versionCheckResponse.getVersionCode()) {
                showOptionalVersionUpdateDialog(versionCheckResponse, versionCheckResponse.getVersionCode());
            }
        }
    }

    /**
     * This dialog cannot be cancelled, so the user must either update or exit; exit logs the
     * refusal and finishes this screen.
     */
    private void showObligatoryVersionUpdateDialog(final VersionCheckResponse versionCheckResponse, final int upgradeTo) {
        AppLogger.logReceivedAppUpdatePromptEvent(this, upgradeTo);
        obligatoryAlert = new AlertDialog.Builder(this).setTitle(R.string.update_required).setMessage(R.string.update_required_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        askForPermissionsAndDownload(versionCheckResponse, upgradeTo);
                    }
                }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppLogger.logRejectedAppUpdateEvent(MainActivity.this, upgradeTo);
                        finish();
                    }
                }).show();
    }

    /**
     * This dialog can be cancelled, and its negative button only logs the refusal, leaving the app
     * usable.
     */
    private void showOptionalVersionUpdateDialog(final VersionCheckResponse versionCheckResponse, final int upgradeTo) {
        AppLogger.logReceivedAppUpdatePromptEvent(this, upgradeTo);
        optionalAlert = new AlertDialog.Builder(this).setTitle(R.string.update_available).setMessage(R.string.update_available_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        askForPermissionsAndDownload(versionCheckResponse, upgradeTo);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppLogger.logRejectedAppUpdateEvent(MainActivity.this, upgradeTo);
                    }
                }).show();

    }

    /**
     * The non-cancellable progress dialog stays up until onResume dismisses it. The MD5 and
     * download id are looked up for this package at the target version, and the download name is
     * this app's own label.
     */
    private void startDownloadingVersionUpdate(VersionCheckResponse versionCheckResponse, int versionToUpgradeTo) {
        AppLogger.logAcceptedAppUpdateEvent(this, versionToUpgradeTo);
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.downloading_update));
        pd.setCancelable(false);
        pd.show();
        Pair<String, Integer> md5DownloadIdPair = PackagesUtils.getMd5AndDownloadId(getPackageName(), versionToUpgradeTo);
        new DownloadsStarter()
                .setName(PackagesUtils.getAppName(this, getApplicationInfo().packageName))
                .setPackageName(getPackageName())
                .setFileSize(versionCheckResponse.getSize())
                .setFullUrl(versionCheckResponse.getDownloadUrl())
                .setDownloadService(downloadService)
                .setMd5(md5DownloadIdPair.first)
                .setDownloadId(md5DownloadIdPair.second)
                .startDownload();
    }

    /**
     * Both dialogs come through here; refusing storage permission finishes the activity.
     */
    private void askForPermissionsAndDownload(final VersionCheckResponse versionCheckResponse, final int upgradeTo) {
        Utils.checkForExternalStoragePermission(this, new Utils.ExternalPermissionListener() {
            @Override
            public void onPermissionGranted() {
                startDownloadingVersionUpdate(versionCheckResponse, upgradeTo);
            }

            @Override
            public void onPermissionRefused() {
                finish();
            }
        });
    }

    private void setupViewPager() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.vp_main_fragments);
        MainFragmentsAdapter adapter = new MainFragmentsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected main tab as a Crashlytics custom key.
                Crashlytics.setInt("main_fragment", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_main_fragments);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getType() {
        return MAIN_ACTIVITY;
    }

    @Override
    protected int getSearchViewType() {
        return SearchView.VERSION_MENU_ITEM;
    }

    /**
     * Static class holding only a weak reference, so a pending task does not keep a destroyed
     * activity in memory.
     */
    private static class CheckAndOpenPackageAsyncTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<Activity> weakActivity;

        CheckAndOpenPackageAsyncTask(Activity activity) {
            this.weakActivity = new WeakReference<Activity>(activity);
        }

        @Override
        protected String doInBackground(Void... params) {
            return PackageNameFromFileHandler.getPackageNameFromFile(weakActivity.get());
        }

        @Override
        protected void onPostExecute(String packageName) {
            Activity activity = weakActivity.get();
            // Opens ViewAppActivity only when a non-empty package name was found and the activity
            // is still alive and not finishing; the extras name the package and ask that screen to
            // start the download.
            if (!TextUtils.isEmpty(packageName) && activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, ViewAppActivity.class);
                intent.putExtra("APP_PACKAGE_KEY", packageName);
                intent.putExtra("START_DOWNLOAD_KEY", true);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments attached, so getItem is called only for a
     * position that has no fragment yet.
     */
    private class MainFragmentsAdapter extends FragmentPagerAdapter {
        public MainFragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case TOP_CHARTS_FRAGMENT_POSITION: {
                    fragment = TopChartsFragment.newInstance();
                    break;
                }
                case CATEGORIES_FRAGMENT_POSITION: {
                    fragment = CategoriesFragment.newInstance();
                    break;
                }
                case GAMES_CATEGORIES_FRAGMENT_POSITION: {
                    fragment = GamesCategoriesFragment.newInstance();
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Unsupported");
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUMBER_OF_FRAGMENTS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case TOP_CHARTS_FRAGMENT_POSITION: {
                    title = getString(R.string.fragment_name_top_charts);
                    break;
                }
                case CATEGORIES_FRAGMENT_POSITION: {
                    title = getString(R.string.fragment_name_categories);
                    break;
                }
                case GAMES_CATEGORIES_FRAGMENT_POSITION: {
                    title = getString(R.string.fragment_games_categories);
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Unsupported");
                }
            }
            return title;
        }
    }
}
