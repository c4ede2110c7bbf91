/*
 * Shows the device's installed apps split into apps with an update on offer and apps that are up
 * to date, and drives update downloads for the first group. Loading runs in a chain:
 * GetUpdatesAsyncTask reports the installed apps and GetAppsUpdatesHandler is started with them.
 * Its result comes back as an Otto event that builds both lists and the two RecyclerViews, while
 * an error event shows the retry layout instead. Download progress also arrives through Otto
 * events and is looked up in the bound DownloadService. On each resume after the lists exist, apps
 * whose installed version now matches the offered one are moved into the up-to-date list.
 */
package app.download.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.download.R;
import app.download.downloadmanager.DownloadService;
import app.download.downloadmanager.model.Download;
import app.download.downloadmanager.state.EnumState;
import app.download.events.OttoEvents;
import app.download.model.AppInstalled;
import app.download.model.AppUpdateWrapper;
import app.download.rest.resthandlers.GetAppsUpdatesHandler;
import app.download.ui.activities.base.NavigationDrawerBaseActivity;
import app.download.ui.adapters.apps.adapters.InstalledAppsAdapter;
import app.download.ui.adapters.apps.adapters.UpdatesAppsAdapter;
import app.download.ui.views.ErrorLayout;
import app.download.utils.AppLogger;
import app.download.utils.DownloadsStarter;
import app.download.utils.GetUpdatesAsyncTask;
import app.download.utils.PackagesUtils;
import app.download.utils.UIUtils;
import app.download.utils.Utils;
import app.download.utils.VersionsUtil;

import com.lapism.searchview.SearchView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class MyAppsActivity extends NavigationDrawerBaseActivity implements ServiceConnection {
    private RecyclerView rvUpdates, rvInstalled;
    private ProgressBar pb;

    /**
     * Created only when at least one update is offered, so it stays null otherwise and every
     * handler that touches it checks for null first.
     */
    private UpdatesAppsAdapter updatesAppsAdapter;
    private InstalledAppsAdapter installedAppsAdapter;

    /**
     * Holds the installed apps with no update; it starts empty and is replaced by the list from
     * GetUpdatesAsyncTask.
     */
    private List<AppInstalled> upToDateApps;
    /**
     * Its index order is the updates adapter's position order, which onDownloadUpdate relies on
     * when it notifies a single row.
     */
    private List<AppUpdateWrapper> needsUpdatesApps;

    private ErrorLayout errorLayout;
    private RelativeLayout rlMain, rlUpdates;
    private NestedScrollView mScrollView;
    private Button btnUpdateAll;
    /**
     * Set in onServiceConnected; callers check for null because downloads or stop requests can
     * come before the binding completes.
     */
    private DownloadService downloadService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(VersionsUtil.hasLollipop()) {
            setupWindowAnimations();
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setTitle(R.string.my_apps);
        setContentView(R.layout.activity_my_apps);

        findViews();
        // The main content stays hidden behind the progress bar until setupRecyclerViews makes it
        // visible.
        rlMain.setVisibility(View.INVISIBLE);
        upToDateApps = new ArrayList<>();
        needsUpdatesApps = new ArrayList<>();
        UIUtils.paintProgressBar(pb);

        // Retry hides the error, shows the progress bar and reruns the whole loading chain from
        // the installed-apps step.
        errorLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.VISIBLE);
                startGettingUpdatesSequence();
            }
        });

        btnUpdateAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAllApps();
            }
        });

        startGettingUpdatesSequence();
    }

    /**
     * The button toggles between two modes, chosen by its current label: while it reads cancel, a
     * click stops downloads; otherwise it starts them.
     */
    private void updateAllApps() {
        if (needsUpdatesApps != null) {
            // Stops only entries that already carry a Download, and only once the service is
            // bound; entries with no download yet are left alone.
            if (btnUpdateAll.getText().equals(getString(R.string.cancel))) {
                btnUpdateAll.setText(R.string.update_all);
                for (AppUpdateWrapper app : needsUpdatesApps) {
                    if ((downloadService != null) && (app.getDownload() != null))
                        downloadService.stopDownload(app.getDownload().getId());
                }
            } else {
                // The label switches to cancel right away, before the storage permission result,
                // so the next click takes the stop branch.
                btnUpdateAll.setText(R.string.cancel);
                Utils.checkForExternalStoragePermission(this, new Utils.ExternalPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        for (AppUpdateWrapper appUpdateWrapper : needsUpdatesApps) {
                            AppInstalled app = appUpdateWrapper.getApp();
                            startDownload(app);
                        }
                    }

                    @Override
                    public void onPermissionRefused() {

                    }
                });
            }
        }
    }

    /**
     * Logs the engagement and download-request events, then hands the app's name, package, size,
     * URL suffix, md5 and download id to DownloadsStarter with the bound service, which may still
     * be null here.
     */
    private void startDownload(AppInstalled app) {
        AppLogger.logAppEngagmentEvent(MyAppsActivity.this, "Update", app.getName());
        AppLogger.logAppDownloadRequestEvent(MyAppsActivity.this, app.getPackageName(), app.getName());
        new DownloadsStarter().setName(app.getName())
                .setPackageName(app.getPackageName())
                .setFileSize(app.getSize())
                .setUrlSuffix(app.getDownloadUrl())
                .setDownloadService(downloadService)
                .setMd5(app.getMd5())
                .setDownloadId(app.getDownloadId())
                .startDownload();
    }

    private void startGettingUpdatesSequence() {
        // The true flag and listener are passed to GetUpdatesAsyncTask; once it has the installed
        // apps, they become upToDateApps and are sent to GetAppsUpdatesHandler, whose answer
        // arrives in onAppsUpdatesReady or onAppsUpdatesAPIError.
        new GetUpdatesAsyncTask(this, true, new GetUpdatesAsyncTask.GetUpdatesAsyncTaskListener() {
            @Override
            public void onInstalledAppsReady(ArrayList<AppInstalled> apps) {
                upToDateApps = apps;
                GetAppsUpdatesHandler.start(MyAppsActivity.this, apps);
            }
        }).execute();
    }

    private void findViews() {
        rvUpdates = (RecyclerView) findViewById(R.id.rv_updates);
        rvInstalled = (RecyclerView) findViewById(R.id.rv_installed);
        pb = (ProgressBar) findViewById(R.id.pb);
        errorLayout = (ErrorLayout) findViewById(R.id.ll_error);
        rlMain = (RelativeLayout) findViewById(R.id.rl_main_content);
        rlUpdates = (RelativeLayout) findViewById(R.id.rl_updates);
        mScrollView = (NestedScrollView) findViewById(R.id.sv_installed_updates);
        btnUpdateAll = (Button) findViewById(R.id.btn_update_all);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected int getType() {
        return MY_APPS_ACTIVITY;
    }

    @Override
    protected int getSearchViewType() {
        return SearchView.VERSION_MENU_ITEM;
    }

    /**
     * Sets a one-second fade as the window's enter transition; it is only called on Lollipop or
     * later, where window transitions exist.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The binding is made on the application context, not the activity. downloadService stays
        // null until onServiceConnected.
        this.getApplicationContext().bindService(new Intent(this, DownloadService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Casts the binder to DownloadService.LocalBinder, so this works only for the in-process
     * binding made in onStart.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        downloadService = ((DownloadService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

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

    /**
     * Builds both lists after the updates arrive; the updates section is hidden when no app needs
     * an update, and then no updates adapter is made.
     */
    private void setupRecyclerViews() {
        /* Hide progress bar and error layout */
        pb.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        rlMain.setVisibility(View.VISIBLE);
        installedAppsAdapter = new InstalledAppsAdapter(this, upToDateApps);
        // Vertical scrolling is turned off and nested scrolling disabled so both lists scroll
        // together inside the outer NestedScrollView, with auto-measure letting each RecyclerView
        // grow to its full content height.
        LinearLayoutManager installedAppsLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        installedAppsLayoutManager.setAutoMeasureEnabled(true);
        rvInstalled.setLayoutManager(installedAppsLayoutManager);
        rvInstalled.setNestedScrollingEnabled(false);
        rvInstalled.setAdapter(installedAppsAdapter);
        if (needsUpdatesApps.isEmpty()) {
            rlUpdates.setVisibility(View.GONE);
        } else {
            updatesAppsAdapter = new UpdatesAppsAdapter(this, new UpdatesAppsAdapter.UpdatesAppsAdapterListener() {
                @Override
                public void onAppClicked(AppInstalled app, ImageView ivApp, int position) {
                    ViewAppActivity.openViewAppActivity(MyAppsActivity.this, app, true, ivApp, position);
                }

                // A single-app update hides the update-all button, then starts that one download
                // once the storage permission is granted.
                @Override
                public void onUpdateClicked(final AppInstalled app) {
                    btnUpdateAll.setVisibility(View.INVISIBLE);
                    Utils.checkForExternalStoragePermission(MyAppsActivity.this, new Utils.ExternalPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            startDownload(app);
                        }

                        @Override
                        public void onPermissionRefused() {

                        }
                    });

                }

                // Stops the wrapper's download only if it has one and the service is bound.
                @Override
                public void onDownloadCanceled(AppUpdateWrapper appUpdateWrapper) {
                    if ((downloadService != null) && (appUpdateWrapper.getDownload() != null))
                        downloadService.stopDownload(appUpdateWrapper.getDownload().getId());
                }
            }, needsUpdatesApps);
            LinearLayoutManager needsToUpdateLayoutManager = new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // Change animations are switched off because each progress event calls
            // notifyItemChanged on a row, which would otherwise cross-fade it on every update.
            needsToUpdateLayoutManager.setAutoMeasureEnabled(true);
            ((SimpleItemAnimator) rvUpdates.getItemAnimator()).setSupportsChangeAnimations(false);
            rvUpdates.setLayoutManager(needsToUpdateLayoutManager);
            rvUpdates.setNestedScrollingEnabled(false);
            rvUpdates.setAdapter(updatesAppsAdapter);
        }
    }

    /**
     * Looks the download up again in the service by the event's id rather than using the event
     * object; it is ignored until both the service and the updates adapter exist.
     */
    @Subscribe
    public void onDownloadEventUpdate(OttoEvents.DownloadEvent download) {
        if (downloadService != null && updatesAppsAdapter != null) {
            onDownloadUpdate(downloadService.getDownload(download.getId()).getDownload());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All four must exist, so with no updates offered on the first load the updates adapter is
        // never made and this re-check never runs.
        if (upToDateApps != null && installedAppsAdapter != null && needsUpdatesApps != null &&
                updatesAppsAdapter != null) {
            new checkForNewInstalledAppsAsyncTask(this).execute();
        }
    }

    /**
     * Synchronized with checkForNewInstalledApps, which removes entries from needsUpdatesApps.
     * counter is the index in needsUpdatesApps, which is also the adapter
     * position, because the adapter was built on that list.
     */
    private synchronized void onDownloadUpdate(Download download) {
        // A null download from the service is ignored.
        if (download != null) {
            String appPackage = download.getPackageName();
            Timber.d("onDownloadUpdate - Package - " + appPackage);
            // Example: if the matching package is the third wrapper, counter reaches 2 and
            // notifyItemChanged(2) redraws that row.
            int counter = 0;
            for (AppUpdateWrapper appUpdateWrapper : needsUpdatesApps) {
                AppInstalled app = appUpdateWrapper.getApp();
                if (TextUtils.equals(app.getPackageName(), appPackage)) {
                    Download currentDownload = appUpdateWrapper.getDownload();
                    if (currentDownload != null) {
                        // With && binding tighter than ||, this skips the update when both states
                        // are PENDING, or both are INACTIVE, or both are ACTIVE and the new
                        // progress is 0 or less or 101 or more; any other combination, or a
                        // wrapper with no download yet, falls through and stores the new one.
                        if ((checkMatchingStates(download, currentDownload, EnumState.PENDING)) ||
                                (checkMatchingStates(download, currentDownload, EnumState.INACTIVE)) ||
                                (checkMatchingStates(download, currentDownload, EnumState.ACTIVE)) &&
                                        ((download.getProgress() <= 0) || (download.getProgress() >= 101))) {
                            return;
                        }
                    }
                    // Only the first wrapper with that package is updated; the loop returns right
                    // after.
                    appUpdateWrapper.setDownload(download);
                    updatesAppsAdapter.notifyItemChanged(counter);
                    return;
                }
                ++counter;
            }
        }
    }

    /**
     * True only when the new and the old download are both in the given state.
     */
    private boolean checkMatchingStates(Download newDownload, Download oldDownload, EnumState state) {
        return (newDownload.getDownloadState().equals(state)) && (oldDownload.getDownloadState().equals(state));
    }

    /**
     * Same path as onDownloadEventUpdate, but for in-progress events; the download is fetched from
     * the service by the id carried in the event.
     */
    @Subscribe
    public void onDownloadInProgressEvent(OttoEvents.DownloadInProgress event) {
        if (event != null && downloadService != null && updatesAppsAdapter != null) {
            final Download download = event.getDownload();
            onDownloadUpdate(downloadService.getDownload(download.getId()).getDownload());
        }
    }

    /**
     * A null event or null update list leaves the screen on the progress bar.
     */
    @Subscribe
    public void onAppsUpdatesReady(OttoEvents.AppsUpdatesReadyEvent appsUpdatesReadyEvent) {
        if (appsUpdatesReadyEvent != null && appsUpdatesReadyEvent.getUpdates() != null) {
            createInstalledAndUpdatesLists(appsUpdatesReadyEvent.getUpdates());
            setupRecyclerViews();
        }
    }

    /**
     * Only swaps the progress bar for the error layout; its retry listener is the one set in
     * onCreate.
     */
    @Subscribe
    public void onAppsUpdatesAPIError(OttoEvents.AppsUpdatesAPIError appsUpdatesAPIError) {
        pb.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Moves each app that has an update out of upToDateApps into needsUpdatesApps, copying the
     * offered version code, URL and size onto the installed entry, then sorts what is left by
     * install date.
     */
    private void createInstalledAndUpdatesLists(List<AppInstalled> updates) {
        for (AppInstalled appInstalled : updates) {
            // binarySearch finds entries reliably only if upToDateApps is sorted by
            // AppInstalled.compareTo at this point; removing a found entry keeps the rest sorted
            // for the next search.
            int appPos = Collections.binarySearch(upToDateApps, appInstalled, new Comparator<AppInstalled>() {
                @Override
                public int compare(AppInstalled o1, AppInstalled o2) {
                    return o1.compareTo(o2);
                }
            });
            // An offered app with no installed match gives a negative position and is skipped.
            if (appPos >= 0) {
                AppInstalled currApp = upToDateApps.get(appPos);
                currApp.setVersionCode(appInstalled.getVersionCode());
                currApp.setDownloadUrl(appInstalled.getDownloadUrl());
                currApp.setSize(appInstalled.getSize());
                // The md5 and download id are looked up with the new version code just copied in,
                // so they belong to the offered version, not the installed one.
                Pair<String, Integer> md5DownloadId = PackagesUtils.getMd5AndDownloadId(
                        currApp.getPackageName(), currApp.getVersionCode());
                currApp.setMd5(md5DownloadId.first);
                currApp.setDownloadId(md5DownloadId.second);
                AppUpdateWrapper appUpdateWrapper = new AppUpdateWrapper().setApp(currApp);
                needsUpdatesApps.add(appUpdateWrapper);
                upToDateApps.remove(appPos);
            }
        }

        // Newest install first: for install dates 100 and 200, comparing object2 to object1 puts
        // 200 ahead.
        Collections.sort(upToDateApps, new Comparator<AppInstalled>() {
            @Override
            public int compare(final AppInstalled object1, final AppInstalled object2) {
                // Long.compare only exists from API 19, so older devices compare through boxed
                // Long values, with the same ordering.
                return VersionsUtil.hasKitKat() ? Long.compare(object2.getFirstInstallDate(), object1.getFirstInstallDate()) :
                        new Long(object2.getFirstInstallDate()).compareTo(object1.getFirstInstallDate());
            }
        });
    }

    /**
     * Runs on the main thread, as the adapters read these lists there. An entry counts as installed
     * only when the local version code equals the offered one exactly. It then moves to the top of
     * upToDateApps.
     */
    private synchronized void checkForNewInstalledApps() {
        // The explicit iterator is used so entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<AppUpdateWrapper> iter = needsUpdatesApps.iterator();
        while (iter.hasNext()) {
            AppUpdateWrapper appUpdateWrapper = iter.next();
            int localVersionCode = PackagesUtils.getVersionCode(this, appUpdateWrapper.getApp().getPackageName());
            if (localVersionCode == appUpdateWrapper.getApp().getVersionCode()) {
                // Adding at index 0 puts newly updated apps at the top, which fits the
                // newest-first order of that list.
                upToDateApps.add(0, appUpdateWrapper.getApp());
                iter.remove();
            }
        }
    }

    /**
     * Re-checks installed versions after the resume, then refreshes both lists, all on the main
     * thread.
     */
    private class checkForNewInstalledAppsAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the activity weakly so a finished screen can be collected before the task
         * completes; the adapter fields are still read through the outer instance.
         */
        private final WeakReference<Activity> weakActivity;

        private checkForNewInstalledAppsAsyncTask(Activity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        /**
         * No background work is done; the task only delays the check until onPostExecute runs on
         * the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Activity activity = weakActivity.get();
            // Both adapters are needed because both are notified below.
            if (activity == null || (updatesAppsAdapter == null) || (installedAppsAdapter == null)) {
                return;
            }
            // A finishing or destroyed screen is not touched. isDestroyed is API 17 and later.
            if (activity.isFinishing() || (activity.isDestroyed()))
                return;
            checkForNewInstalledApps();
            updatesAppsAdapter.notifyDataSetChanged();
            installedAppsAdapter.notifyDataSetChanged();
            // When the last pending update has been installed, the updates section is hidden.
            if (needsUpdatesApps.isEmpty()) {
                rlUpdates.setVisibility(View.GONE);
            }
        }
    }
}
