/*
 * Shows the detail page for one app package and drives its download, install, update, open and
 * uninstall actions. onCreate reads the package name from the launch intent or a deep link, binds
 * the views, shows any name and icon handed over by the previous screen, and requests the app
 * details. Results and failures arrive as bus events in the @Subscribe methods: a matching result
 * fills every section of the page, while a failure switches to an error layout with a retry button
 * and suggested apps. The activity binds DownloadService to start and cancel downloads, and
 * download events redraw the bottom bar. checkInstallation compares the installed package with the
 * fetched details to pick the bottom layout; it runs after the details load, on resume, after a
 * download completes or fails, and on uninstall events.
 */
package app.download.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.transition.Transition;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.download.R;
import app.download.downloadmanager.DownloadService;
import app.download.downloadmanager.model.Download;
import app.download.events.OttoEvents;
import app.download.model.App;
import app.download.model.AppBig;
import app.download.model.AppSmall;
import app.download.model.TopChartsCategory;
import app.download.rest.resthandlers.GetAppInfoHandler;
import app.download.rest.resthandlers.GetCategoryAppsHandler;
import app.download.ui.activities.base.SearchBaseActivity;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapter;
import app.download.ui.adapters.categories.adapters.TopChartsCategoriesAdapter;
import app.download.ui.adapters.screenshots.adapters.ScreenshotsAdapter;
import app.download.ui.views.ErrorLayout;
import app.download.ui.views.GravitySnapHelper;
import app.download.ui.views.NestedScrollViewWithChildVisibilityListener;
import app.download.ui.views.ProgressBarAnimation;
import app.download.ui.views.RoundedView;
import app.download.utils.AnimationsUtils;
import app.download.utils.AppLogger;
import app.download.utils.DownloadsStarter;
import app.download.utils.GlobalObject;
import app.download.utils.NetworkUtils;
import app.download.utils.PackagesUtils;
import app.download.utils.SharedPrefsUtils;
import app.download.utils.StringUtils;
import app.download.utils.UIUtils;
import app.download.utils.Utils;
import app.download.utils.VersionsUtil;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.anthonycr.grant.PermissionsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.lapism.searchview.SearchView;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@DeepLink("market://details")
public class ViewAppActivity extends SearchBaseActivity implements ServiceConnection {

    private static final String TAG = ViewAppActivity.class.getSimpleName();

    /**
     * Full details for the package, null until the first valid matching AppInfoReadyEvent.
     * onAppInfoReady only accepts an event while this is null, and the setUp methods read it
     * without null checks, so they may only run after it is set.
     */
    private AppBig appBig;

    private RecyclerView rvScreenshots;
    private TextView tvDescriptionShort, tvReadMore;
    /**
     * Set once by setInitialInfo. The event handlers compare incoming package names against it so
     * that events for other packages are ignored.
     */
    private String packageName;
    private RecyclerView rvSimilarApps;
    private ImageView ivFeaturedImage;
    private TextView tvDownloads, tvFileSize, tvDevName, tvDevSite, tvDevEmail,
            tvDevPrivacyPolicy;
    private ImageView ivAppIcon;
    private TextView tvAppName, tvCategoryName, tvDevNameTop;
    /**
     * Star images in order from one to five, filled by findViews; setUpRatingsStars indexes it by
     * star count, with index 0 being the first star.
     */
    private List<ImageView> ivRatingStartsList = new ArrayList<>();
    private RelativeLayout rlSimilarApps, rlCantDownload;
    private RelativeLayout rlDownloadProgress, rlBottom;
    private LinearLayout llAppInstalled;
    private View llAppNotInstalled;
    private Button btnInstall, btnOpen, btnUninstall, btnFailureMoreApps;
    private ImageView ivCancelDownload;
    private TextView tvDownloadProgress;
    private ProgressBar pbDownloadProgress;
    private DownloadService downloadService;
    /**
     * Built from the package name and version code in onAppInfoReady, so it is null until details
     * arrive. The first element is the md5 handed to the downloader; the second is the download id
     * used to match download events and to cancel the download.
     */
    private Pair<String, Integer> md5DownloadIdPair;
    private RelativeLayout rlMainContent, rlMainScroll, rlError;
    private ErrorLayout errorLayout;
    private ProgressBar pbLoading, pbError;
    private RecyclerView rvError;
    private RoundedView rvRatings, rvSimilar, rvCategory;
    /**
     * Returned by the scroll view's touch listener. It is true while the error layout is shown and
     * is reset to false when details arrive.
     */
    private boolean disableScroll = false;
    private NestedScrollViewWithChildVisibilityListener scrollView;
    /**
     * Icon handed over by the previous screen through GlobalObject. When it is non-null, it is
     * shown at once, getAppInfo may wait for the shared element transition, and setUpTopAppInfo
     * skips loading the icon from the network.
     */
    private Bitmap appIconBitmap;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Keeps the failed-details analytics event to one per activity, even when several retries
     * fail.
     */
    private boolean loggedFailedAppDetailsEvent = false;
    /**
     * Name from the launching intent, possibly null. It is used for the toolbar title and the
     * download name, and it takes precedence over the fetched name in tvAppName.
     */
    private String appName;
    /**
     * Cached in onCreate; performFinishLogic reads it to go to MainActivity instead of simply
     * finishing.
     */
    private boolean openedFromNotification;
    private boolean isFirstTry = true;
    private WebView affiliateWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_app);

        openedFromNotification = openedFromNotification();
        // A launch from recents after an original launch from a notification is replaced by
        // MainActivity. The method does not return here, so the rest of onCreate still runs on the
        // finishing activity.
        if (openedFromNotification && openedFromHistory()) {
            openMainActivityAndFinish();
        }

        // Without a non-empty package name there is nothing to load, so the else branch shows a
        // toast and finishes.
        boolean canProceed = setInitialInfo();
        if (canProceed) {
            findViews();
            // The bottom action bar stays hidden until fillAppData fades it in, so no install
            // buttons appear before the details are known.
            rlBottom.setVisibility(View.INVISIBLE);
            setupInfoFromPreviousActivity();
            getAppInfo();
            setupToolbar();
            UIUtils.paintProgressBar(pbLoading);
            UIUtils.paintProgressBar(pbError);
            pbLoading.setVisibility(View.VISIBLE);

            // START_DOWNLOAD_KEY marks a redirection whose download is started automatically once
            // details arrive (see onAppInfoReady); here only the analytics event for receiving the
            // package is logged.
            if (getIntent().getBooleanExtra("START_DOWNLOAD_KEY", false)) {
                AppLogger.logRedirectionGotPackageNameEvent(this, packageName);
            }

            if (getIntent().getBooleanExtra("OPENED_RECOMMENDED_NOTIFICATION_KEY", false)) {
                AppLogger.logEventOpenedRecommendedNotification(this, packageName);
            }

            // Consuming the touch events blocks scrolling while disableScroll is set
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return disableScroll;
                }
            });

            // Lets the app bar take the window insets for the status bar area, which
            // setTransparentStatusBar lets content draw behind.
            if (VersionsUtil.hasLollipop()) {
                appBarLayout.setFitsSystemWindows(true);
            }

            AnimationsUtils.animationAppBarDown(appBarLayout);
        } else {
            Toast.makeText(this, "An error has occurred. Please try again.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Starts the details request, either immediately or after the shared element enter transition
     * ends. The answer comes back as an AppInfoReadyEvent or an AppInfoAPIError on the bus.
     */
    private void getAppInfo() {
        // With a shared element transition running, wait for it to end before requesting the app info
        if (VersionsUtil.hasLollipop()
                && getIntent().getBooleanExtra("VIEW_ACTIVTY_USE_ANIMATION_KEY", false) && appIconBitmap != null) {
            Transition sharedElementEnterTransition = getWindow().getSharedElementEnterTransition();
            Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    GetAppInfoHandler.start(ViewAppActivity.this, packageName);
                    // Removing the listener on the first end keeps the request from being sent
                    // again if the same transition ends a second time.
                    sharedElementEnterTransition.removeListener(this);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            };

            sharedElementEnterTransition.addListener(transitionListener);
        } else {
            GetAppInfoHandler.start(this, packageName);
        }
    }

    /**
     * @return true if this activity was launched from the recent apps history
     */
    private boolean openedFromHistory() {
        // Bitwise test of the flag the platform sets when the task is relaunched from the recent
        // apps list; any other flags in the intent do not affect the result.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                != 0;
    }

    /**
     * @return true if we are opening this activity from the notification's content
     */
    private boolean openedFromNotification() {
        return getIntent().getBooleanExtra("OPENED_FROM_NOTIFICATION_KEY", false);
    }

    /**
     * @return true if we are good to proceed with executing this activity and populate the fields true, it depends if we have a valid packagename
     */
    private boolean setInitialInfo() {
        // For deep links the "id" extra is read only when present, so packageName stays null and
        // the method returns false if it is missing. Normal launches use APP_PACKAGE_KEY. An empty
        // string also counts as missing.
        boolean canProceed = false;
        Intent intent = getIntent();
        // check if this is a deep link intent.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            // get parameters
            Bundle parameters = intent.getExtras();
            if (parameters != null) {
                if (parameters.getString("id") != null) {
                    packageName = parameters.getString("id");
                }
            }
        } else {
            packageName = getIntent().getStringExtra("APP_PACKAGE_KEY");
        }

        if (!TextUtils.isEmpty(packageName)) {
            canProceed = true;
        }

        return canProceed;
    }

    /**
     * Makes the status bar transparent and lays the content out behind it.
     */
    @Override
    protected void setTransparentStatusBar() {
        // The outer test excludes KitKat itself, so the branch that sets the translucent flag runs
        // only on API level 20. From Lollipop on, the translucent flag is cleared and the status
        // bar colour set to transparent instead, because a translucent status bar overrides the
        // colour set on the window.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                setWindowFlag(ViewAppActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setWindowFlag(ViewAppActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Sets or clears the given window flags.
     *
     * @param bits
     * @param on
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        // Reads the current layout params, sets or clears only the given bits, and writes the
        // params back. Example: flags 0b0110 with bits 0b0100 and on false gives 0b0010.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Setup any data that was passed to this activity from the previous one.
     */
    private void setupInfoFromPreviousActivity() {
        if (VersionsUtil.hasLollipop()) {
            // The transition names end with the list position so they match the name the calling
            // screen used in makeSceneTransitionAnimation ("app_icon_transition" + position). A
            // missing position defaults to 0.
            tvAppName.setTransitionName("app_name_transition" + getIntent().getIntExtra("VIEW_ACTIVTY_POSITION_KEY", 0));
            ivAppIcon.setTransitionName("app_icon_transition" + getIntent().getIntExtra("VIEW_ACTIVTY_POSITION_KEY", 0));
        }
        try {
            appName = getIntent().getStringExtra("APP_NAME_KEY");
            StringUtils.setHtmlText(tvAppName, appName);
            // The icon travels through the GlobalObject singleton rather than the intent. Clearing
            // it after use keeps a later screen from picking up this icon. Any exception is
            // printed and ignored, leaving the name and icon empty.
            appIconBitmap = GlobalObject.getInstance().getSharedElementBitmap();
            if (appIconBitmap != null) {
                ivAppIcon.setImageBitmap(appIconBitmap);
                GlobalObject.getInstance().cleanSharedElementBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupToolbar() {
        // The toolbar's navigation click goes through performFinishLogic, the same path as the
        // back button.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The collapsingToolbarLayout shows the title, so the toolbar's own title is hidden
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performFinishLogic();
            }
        });
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // hide the title while the layout is fully expanded
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setTitle(appName);
    }

    /**
     * Closes this activity, going back to the MainActivity if it was opened from the notification.
     */
    private void performFinishLogic() {
        // supportFinishAfterTransition plays the shared element return transition when one was
        // used to open this screen.
        if (openedFromNotification) {
            openMainActivityAndFinish();
        } else {
            supportFinishAfterTransition();
        }
    }

    /**
     * Open the MainActivity and close this one
     */
    private void openMainActivityAndFinish() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Must run before any method that reads a view field. The star views are appended to the list,
     * so a second call would leave ten entries.
     */
    private void findViews() {
        tvDownloads = (TextView) findViewById(R.id.tv_downloads);
        ivFeaturedImage = (ImageView) findViewById(R.id.iv_featured_image);
        ivAppIcon = (ImageView) findViewById(R.id.iv_app_icon);
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
        tvFileSize = (TextView) findViewById(R.id.tv_file_size);
        rvScreenshots = (RecyclerView) findViewById(R.id.rv_screenshots);
        tvReadMore = (TextView) findViewById(R.id.tv_read_more);
        tvDescriptionShort = (TextView) findViewById(R.id.tv_description_short);
        rlSimilarApps = (RelativeLayout) findViewById(R.id.similar_apps_layout);
        tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
        tvDevNameTop = (TextView) findViewById(R.id.tv_dev_name_top);
        rvSimilarApps = (RecyclerView) findViewById(R.id.rv_small_apps);
        rvError = (RecyclerView) findViewById(R.id.rv_error);
        tvDevName = (TextView) findViewById(R.id.tv_dev_name);
        tvDevSite = (TextView) findViewById(R.id.tv_dev_site);
        tvDevEmail = (TextView) findViewById(R.id.tv_dev_email);
        tvDevPrivacyPolicy = (TextView) findViewById(R.id.tv_dev_privacy_policy);
        rlCantDownload = (RelativeLayout) findViewById(R.id.rl_cant_download);
        rlDownloadProgress = (RelativeLayout) findViewById(R.id.rl_download_progress);
        llAppInstalled = (LinearLayout) findViewById(R.id.ll_app_installed);
        llAppNotInstalled = findViewById(R.id.ll_app_not_installed);
        btnInstall = (Button) findViewById(R.id.btn_install);
        btnFailureMoreApps = (Button) findViewById(R.id.btn_more_apps);
        btnUninstall = (Button) findViewById(R.id.btn_uninstall);
        btnOpen = (Button) findViewById(R.id.btn_open);
        ivCancelDownload = (ImageView) findViewById(R.id.iv_cancel_download);
        pbDownloadProgress = (ProgressBar) findViewById(R.id.pb_download_progress);
        tvDownloadProgress = (TextView) findViewById(R.id.tv_download_progress);

        errorLayout = (ErrorLayout) findViewById(R.id.ll_error);
        rlMainContent = (RelativeLayout) findViewById(R.id.rl_main_content);
        rlMainScroll = (RelativeLayout) findViewById(R.id.rl_main_scroll);
        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        pbLoading = (ProgressBar) findViewById(R.id.pb);
        pbError = (ProgressBar) findViewById(R.id.pb_error);
        ivRatingStartsList.add((ImageView) findViewById(R.id.iv_star_1));
        ivRatingStartsList.add((ImageView) findViewById(R.id.iv_star_2));
        ivRatingStartsList.add((ImageView) findViewById(R.id.iv_star_3));
        ivRatingStartsList.add((ImageView) findViewById(R.id.iv_star_4));
        ivRatingStartsList.add((ImageView) findViewById(R.id.iv_star_5));
        rvRatings = (RoundedView) findViewById(R.id.rv_ratings);
        rvSimilar = (RoundedView) findViewById(R.id.rv_similar);
        rvCategory = (RoundedView) findViewById(R.id.rv_category);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        scrollView = (NestedScrollViewWithChildVisibilityListener) findViewById(R.id.nsv_view_app);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    }

    /**
     * Refresh the install state when coming back to this activity
     */
    @Override
    public void onResume() {
        // Reruns checkInstallation so installs or uninstalls made outside this screen show on
        // return. Before the details load it only acts when the package is installed, showing the
        // installed layout.
        super.onResume();
        checkInstallation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        performFinishLogic();
    }

    /*
    DOWNLOAD STUFF
     */
    @Override
    public void onStart() {
        super.onStart();

        // Binding through the application context with BIND_AUTO_CREATE creates the service if
        // needed. downloadService stays null until onServiceConnected, so startDownload and the
        // download handlers check it first.
        getApplicationContext().bindService(new Intent(this, DownloadService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast only holds for the in-process service, whose binder is a
        // DownloadService.LocalBinder.
        downloadService = ((DownloadService.LocalBinder) binder).getService();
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
     * Needs loaded details, a non-empty download URL and a bound service; if any is missing it
     * only shows an error toast. md5DownloadIdPair is set in onAppInfoReady before any path that
     * reaches this method.
     */
    private void startDownload() {
        if (appBig != null && !TextUtils.isEmpty(appBig.getDownloadUrl()) && downloadService != null) {
            if (!TextUtils.isEmpty(appBig.getName())) {
                AppLogger.logAppEngagmentEvent(this, "Install", appBig.getName());
                AppLogger.logAppDownloadRequestEvent(this, packageName, appBig.getName());
            }

            // The md5 and download id given here are what onDownloadUpdate later matches against,
            // and what the cancel button uses to stop the download.
            new DownloadsStarter()
                    .setName(appName)
                    .setPackageName(packageName)
                    .setFileSize(appBig.getSize())
                    .setUrlSuffix(appBig.getDownloadUrl())
                    .setDownloadService(downloadService)
                    .setMd5(md5DownloadIdPair.first)
                    .setDownloadId(md5DownloadIdPair.second)
                    .startDownload();

        } else {
            UIUtils.showErrorToast(this, getString(R.string.error_occured));
        }
    }

    private void setupAffiliateWebview() {
        affiliateWebview.getSettings().setJavaScriptEnabled(true); // enable javascript

        affiliateWebview.setWebViewClient(new WebViewClient());
        String urlToLoad = "https://app.appsflyer.com/com.yoob.games?pid=applift_int&af_click_lookback=7d&clickid={transaction_id}&advertising_id={unid}&af_siteid={affiliate_id}";
        affiliateWebview.loadUrl(urlToLoad);
    }

    /**
     * Asks user for storage permission
     * If permission is OK it starts the download
     */
    private void askForPermissionsAndDownload() {
        // A refused permission does nothing, so the install or update button stays as it is.
        // Permission results reach the callback through onRequestPermissionsResult.
        Utils.checkForExternalStoragePermission(this, new Utils.ExternalPermissionListener() {
            @Override
            public void onPermissionGranted() {
                startDownload();
            }

            @Override
            public void onPermissionRefused() {
            }
        });
    }


    /*
    END OF DOWNLOAD STUFF
     */

    private void checkInstallation() {
        // Has three outcomes. If the package is not installed, it shows the install button or the
        // can't-download notice, but only once details are loaded. If it is installed and older
        // than the server's version, it shows the installed layout with Open relabelled Update.
        // Otherwise it shows the installed layout with Open and Uninstall. Example: server
        // versionCode 42 against device 40 takes the update path; equal codes go to
        // changeStateToInstalled.
        PackageInfo packageInfo = Utils.getPackageInfo(this, packageName);
        if (packageInfo == null) { // User don't have this application yet
            // Apps without a download url can't be installed, so show the
            // "can't download" message instead of the install button
            if (appBig != null) {
                if (TextUtils.isEmpty(appBig.getDownloadUrl())) {
                    hideInstallLayouts();
                    rlCantDownload.setVisibility(View.VISIBLE);
                } else {
                    // The click listener is set again on every call; each new listener replaces
                    // the previous one.
                    showInstallLayout();
                    btnInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            askForPermissionsAndDownload();
                        }
                    });
                }
            }
        } else {

            /**
             * Check app version code and update present system version is lower than server's
             */
            if (appBig != null && appBig.getVersionCode() > packageInfo.versionCode) {
                showInstalledLayout();
                btnOpen.setText(R.string.btn_update);
                btnOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLogger.logAppEngagmentEvent(ViewAppActivity.this, "Update", appBig.getName());
                        askForPermissionsAndDownload();
                    }
                });
                // The early return keeps changeStateToInstalled from replacing the Update label
                // and listener with Open.
                return;
            }

            changeStateToInstalled();
        }
    }

    @Subscribe
    public void onAppInfoReady(OttoEvents.AppInfoReadyEvent appInfoReadyEvent) {
        if (appBig == null) {
            if (!isReceivedAppValid(appInfoReadyEvent)) {
                showErrorView();
            } else {
                if (TextUtils.equals(appInfoReadyEvent.getAppBig().getPackageName(), packageName)) {
                    appBig = appInfoReadyEvent.getAppBig();
                    if (appBig != null) {
                        Timber.d("AppBig - " + appBig);
                        if (!TextUtils.isEmpty(appBig.getName())) {
                            if (getIntent().getBooleanExtra("START_DOWNLOAD_KEY", false)) {
                                AppLogger.logRedirectionEventGotAppDetails(this, packageName, appBig.getName());
                            } else {
                                AppLogger.logViewAppPageEvent(this, appBig.getName());
                            }
                        }

                        //reenable scrollView listening if it has been disabled (if failed once it will be disabled)
                        disableScroll = false;
                        // The pair depends on the version code, so it can only be computed now. It
                        // must be set before fillAppData, whose checkInstallation wires the
                        // install button that leads to startDownload.
                        md5DownloadIdPair = PackagesUtils.getMd5AndDownloadId(packageName, appBig.getVersionCode());
                        fillAppData();

                        // The automatic start also needs a bound service. If the service is not
                        // bound yet, startDownload only shows the error toast.
                        if (getIntent().getBooleanExtra("START_DOWNLOAD_KEY", false) && !TextUtils.isEmpty(appBig.getDownloadUrl())) {
                            startDownload();
                        }
                    }
                }
            }
        }
    }

    private boolean isReceivedAppValid(OttoEvents.AppInfoReadyEvent appInfoReadyEvent) {
        // An event is valid when the event, its AppBig and a non-empty package name are all
        // present.
        return !(appInfoReadyEvent == null || appInfoReadyEvent.getAppBig() == null || TextUtils.isEmpty(appInfoReadyEvent.getAppBig().getPackageName()));
    }

    /**
     * Reverses the visibility and padding set by showErrorView, then fills every section from
     * appBig. checkInstallation runs after the sections so the bottom bar already holds the right
     * buttons when it fades in.
     */
    private void fillAppData() {
        rlMainContent.setVisibility(View.VISIBLE);
        pbError.setVisibility(View.GONE);
        rlError.setVisibility(View.INVISIBLE);
        rlBottom.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);

        // restore the top padding that showErrorView sets to 0
        rlMainScroll.setPadding(0, (int) Utils.convertDpToPx(200), 0, 0);

        setUpTopAppInfo();

        setupScreenshotsAdapter();

        setUpReadMore();

        setUpSimilarApps();

        setUpDevInfo();

        setUpRatings();

        setUpRoundedButtons();

        checkInstallation();

        rlBottom.setAlpha(0f);
        rlBottom.animate().alpha(1f).setDuration(400L).start();
        scrollView.requestFocus();

        // Only the loading spinner's alpha is animated; its visibility is left as it was.
        pbLoading.animate().alpha(0f).setDuration(200L).start();
        scrollView.scrollTo(0, 0);
    }

    /**
     * Sets up three circular shortcuts: similar apps, category and ratings. Each is made INVISIBLE
     * when its data is missing, so the layout keeps its space.
     */
    private void setUpRoundedButtons() {
        if (appBig.getRelated() == null || appBig.getRelated().size() == 0) {
            rvSimilar.setVisibility(View.INVISIBLE);
        } else {
            rvSimilar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ViewAppActivity.this, SimilarAppsActivity.class);
                    intent.putParcelableArrayListExtra("RELATED_APPS_KEY", (ArrayList<? extends Parcelable>) appBig.getRelated());
                    startActivity(intent);
                }
            });
        }

        if (appBig.getCategory() != null && !TextUtils.isEmpty(appBig.getCategory().getName())) {
            rvCategory.setTvCircleBottomTextMaxLines(1);
            // Only the first word of the category name fits the one-line label under the circle.
            rvCategory.setCircleBottomText(StringUtils.getFirstWordOfString(appBig.getCategory().getName()));
            rvCategory.setTvCircleBottomTextMaxLines(1);
            rvCategory.setCircleIconUrl(appBig.getCategory().getIconUrl(), R.drawable.category_placeholder);
            rvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryAppsActivity.openCategoryAppsActivity(ViewAppActivity.this, appBig.getCategory());
                }
            });
        } else {
            rvCategory.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(appBig.getInstallsShort())) {
            rvRatings.setCircleBottomText(appBig.getInstallsShort());
            rvRatings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posting runs the scroll after the current click is handled. Collapsing the
                    // app bar first, then scrolling to the bottom of ratings_layout, brings the
                    // ratings section into view.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            appBarLayout.setExpanded(false);
                            scrollView.smoothScrollTo(0, findViewById(R.id.ratings_layout).getBottom());
                        }
                    });
                }
            });

        } else {
            rvRatings.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The featured image is the app's own featured image. If that is empty and there is a video
     * id, a YouTube thumbnail address is built from the id, and a play overlay opens the video.
     */
    private void setUpTopAppInfo() {
        // decide what image to set as "featured image"
        String featuredImageUrl = appBig.getFeaturedImage();

        // if we have a youtube video id prepare the layout showing the "play" thumbnail and clicking on the iv will start the video
        if (!TextUtils.isEmpty(appBig.getVideoId())) {
            ImageView ivPlay = (ImageView) findViewById(R.id.iv_play);
            ivPlay.setVisibility(View.VISIBLE);
            new AnimationsUtils(ivPlay, AnimationsUtils.FADE_IN).setAnimationDuration(500).startAnimation();
            ivFeaturedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playYoutubeVideo();
                }
            });

            // if there is not a featured image use the video thumbnail
            if (TextUtils.isEmpty(featuredImageUrl)) {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority("img.youtube.com")
                        .appendPath("vi").appendPath(appBig.getVideoId())
                        .appendPath("0.jpg");
                featuredImageUrl = builder.build().toString();
            }
        }

        // load the featured image and reveal it once it is ready
        Glide.with(this)
                .load(featuredImageUrl)
                .asBitmap()
                .override(AnimationsUtils.getScreenDimen(this, AnimationsUtils.SCREEN_WIDTH), Target.SIZE_ORIGINAL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        ivFeaturedImage.setImageBitmap(bitmap);
                        new AnimationsUtils(ivFeaturedImage, AnimationsUtils.FADE_IN).setAnimationDuration(500).startAnimation();
                        if (VersionsUtil.hasLollipop()) {
                            AnimationsUtils.playCircularRevealAnimation(ivFeaturedImage, 500);
                        }
                    }
                });

        // set the "appIcon" next to the name of the app
        if (appIconBitmap == null) {
            // The network icon is loaded only when no icon was handed over by the previous screen.
            Glide.with(this).load(appBig.getIconUrl()).into(ivAppIcon);
        }

        // The name from the intent wins; the fetched name is only a fallback.
        if (TextUtils.isEmpty(appName)) {
            tvAppName.setText(appBig.getName());
        }
        tvDownloads.setText(appBig.getInstalls() + " " + getString(R.string.downloads));
        // formatShortFileSize takes a byte count and renders a short readable size in the locale's
        // units.
        tvFileSize.setText(Formatter.formatShortFileSize(this, appBig.getSize()));
        tvFileSize.setVisibility(View.VISIBLE);
        tvFileSize.setAlpha(0f);
        tvFileSize.animate().alpha(1f).setDuration(400L).start();
        View tvFree = findViewById(R.id.tv_free);
        tvFree.setVisibility(View.VISIBLE);
        tvFree.setAlpha(0f);
        tvFree.animate().alpha(1f).setDuration(400L).start();
        tvDevNameTop.setText(appBig.getDeveloperName());
    }

    @Subscribe
    public void onAPIError(OttoEvents.AppInfoAPIError appInfoAPIError) {
        if (TextUtils.equals(appInfoAPIError.getPackageName(), packageName)) {
            showErrorView();
        }
    }

    /**
     * Logs the failure once, blocks scrolling, hides the app bar and main content, and shows the
     * error layout with a retry button and suggested apps. The more-apps button only closes this
     * screen.
     */
    private void showErrorView() {
        if (!loggedFailedAppDetailsEvent) {
            if (getIntent().getBooleanExtra("START_DOWNLOAD_KEY", false)) {
                AppLogger.logRedirectionEventFailedToGetAppDetails(this, packageName);
            } else {
                AppLogger.logEventFailedToGetAppDetails(this, packageName);
            }
            loggedFailedAppDetailsEvent = true;
        }

        // block scrolling while the error layout is shown
        disableScroll = true;

        btnFailureMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // collapse and hide the app bar and show the error layout from the top
        appBarLayout.setExpanded(false, false);
        appBarLayout.setVisibility(View.INVISIBLE);
        rlMainScroll.setPadding(0, 0, 0, 0);
        scrollView.scrollTo(0, 0);
        rlError.setVisibility(View.VISIBLE);
        // The error spinner stays hidden until the retry button is pressed.
        pbError.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.INVISIBLE);
        rlMainContent.setVisibility(View.INVISIBLE);
        errorLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbError.setVisibility(View.VISIBLE);
                // The retry sends the same request without touching appBig, so onAppInfoReady
                // accepts the next result.
                GetAppInfoHandler.start(ViewAppActivity.this, packageName);
            }
        });

        // show the saved suggested apps, or request new ones if there are none
        TopChartsCategory recommendedApps = SharedPrefsUtils.getSuggestedApps(this);
        if (recommendedApps == null || recommendedApps.getApplications() == null || recommendedApps.getApplications().size() == 0) {
            // The fetched list arrives through onFailedSuggestionsReady.
            GetCategoryAppsHandler.start(this, 0, 3);
        } else {
            setUpSuggestions(recommendedApps.getApplications());
        }
    }

    @Subscribe
    public void onFailedSuggestionsReady(OttoEvents.CategoryTopNewAppsReadyEvent categoryTopNewAppsReadyEvent) {
        setUpSuggestions(categoryTopNewAppsReadyEvent.getApps());
    }

    /**
     * Picking a suggestion opens another ViewAppActivity with the icon animation; load-more clicks
     * are ignored.
     */
    private void setUpSuggestions(List<AppSmall> suggestedApps) {
        SmallAppsAdapter smallAppsAdapter = new SmallAppsAdapter(this, new TopChartsCategoriesAdapter.TopChartsCategoriesAdapterCallbacks() {
            @Override
            public void onLoadMoreClick(TopChartsCategory category) {
                // dont care
            }

            @Override
            public void onAppClick(AppSmall selectedApp, View tvAppName, View ivAppIcon, int position) {
                openViewAppActivity(ViewAppActivity.this, selectedApp, true, ivAppIcon, position);
            }
        }, suggestedApps);

        rvError.setAdapter(smallAppsAdapter);
        rvError.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvError.setLayoutManager(layoutManager);
        rvError.setHasFixedSize(true);
        // attachToRecyclerView throws IllegalStateException when a fling listener is already set.
        // Clearing it first lets the snap helper attach even when this setup runs again, for
        // example after a second failure.
        rvError.setOnFlingListener(null);
        final SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(rvError);
    }

    /**
     * Uses the standalone player when the YouTube service reports SUCCESS. Otherwise it opens the
     * video's watch page with ACTION_VIEW, for any app that handles it.
     */
    private void playYoutubeVideo() {
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {
            Intent intent =
                    YouTubeStandalonePlayer.createVideoIntent(this, "YOUR_YOUTUBE_API_KEY", appBig.getVideoId(), 0, true, false);
            startActivity(intent);
        } else {
            String url = "https://www.youtube.com/watch?v=" + appBig.getVideoId();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    private void setupScreenshotsAdapter() {
        // Clicking a screenshot opens the full-size viewer with the whole list and the clicked
        // position.
        ScreenshotsAdapter screenshotsAdapter = new ScreenshotsAdapter(this, appBig.getScreenshots(), new ScreenshotsAdapter.ScreenshotsAdapterListener() {
            @Override
            public void onScreenshotClicked(String screenshotUrl, int position) {
                if (appBig != null && appBig.getScreenshots() != null) {
                    Intent intent = new Intent(ViewAppActivity.this, FullSizeScreenshotsActivity.class);
                    intent.putStringArrayListExtra("APP_URLS_KEY", appBig.getScreenshots());
                    intent.putExtra("SCREENSHOT_POSITION_KEY", position);
                    startActivity(intent);
                }
            }
        });
        rvScreenshots.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvScreenshots.setLayoutManager(layoutManager);
        rvScreenshots.setHasFixedSize(true);
        rvScreenshots.setAdapter(screenshotsAdapter);
        rvScreenshots.setOnFlingListener(null);
        final SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(rvScreenshots);
    }

    /**
     * Prefers the short description and centres it; the full description is used when the short
     * one is empty. The text is rendered from HTML.
     */
    private void setUpReadMore() {
        tvReadMore.setOnClickListener(readMoreClickListener);
        tvDescriptionShort.setOnClickListener(readMoreClickListener);
        String showingText;
        if (TextUtils.isEmpty(appBig.getShortDescription())) {
            showingText = appBig.getDescription();
        } else {
            showingText = appBig.getShortDescription();
            tvDescriptionShort.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        tvDescriptionShort.setText(Html.fromHtml(showingText));
    }

    /**
     * Open the description activity passing the AppBig object
     */
    private View.OnClickListener readMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ViewAppActivity.this, AppDescriptionActivity.class);
            intent.putExtra("APP_DESCRIPTION_EXTRA", appBig);
            startActivity(intent);
        }
    };

    private void setUpSimilarApps() {
        // These padding values are raw pixels, not dp.
        rlSimilarApps.setPadding(10, 0, 10, 10);
        tvCategoryName.setText(R.string.similar_apps);

        SmallAppsAdapter smallAppsAdapter = new SmallAppsAdapter(this, new TopChartsCategoriesAdapter.TopChartsCategoriesAdapterCallbacks() {
            @Override
            public void onLoadMoreClick(TopChartsCategory category) {
                // not used here
            }

            @Override
            public void onAppClick(AppSmall selectedApp, View tvAppName, View ivAppIcon, int position) {
                openViewAppActivity(ViewAppActivity.this, selectedApp, false, ivAppIcon, position);
            }

        }, appBig.getRelated());

        // The load-more arrow opens the category page when a category is known; otherwise the
        // click does nothing.
        rlSimilarApps.findViewById(R.id.iv_load_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appBig.getCategory() != null) {
                    CategoryAppsActivity.openCategoryAppsActivity(ViewAppActivity.this, appBig.getCategory());
                }
            }
        });

        rvSimilarApps.setAdapter(smallAppsAdapter);
        rvSimilarApps.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSimilarApps.setLayoutManager(layoutManager);
        rvSimilarApps.setHasFixedSize(true);
        rvSimilarApps.setOnFlingListener(null);
        final SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(rvSimilarApps);
    }

    /**
     * Each developer field is hidden when its value is empty. Otherwise a click opens the site or
     * privacy policy in a browser, or an email chooser addressed to the developer.
     */
    private void setUpDevInfo() {
        if (TextUtils.isEmpty(appBig.getDeveloperName())) {
            tvDevName.setVisibility(View.INVISIBLE);
        } else {
            tvDevName.setText(appBig.getDeveloperName());
        }
        if (TextUtils.isEmpty(appBig.getWebsiteUrl())) {
            tvDevSite.setVisibility(View.INVISIBLE);
        } else {
            tvDevSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appBig.getWebsiteUrl()));
                    startActivity(browserIntent);
                }
            });
        }
        if (TextUtils.isEmpty(appBig.getDevelopMail())) {
            tvDevEmail.setVisibility(View.INVISIBLE);
        } else {
            tvDevEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setType("vnd.android.cursor.item/email");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{appBig.getDevelopMail()});
                    startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
                }
            });
        }
        if (TextUtils.isEmpty(appBig.getPrivacyPolicyUrl())) {
            tvDevPrivacyPolicy.setVisibility(View.INVISIBLE);
        } else {
            tvDevPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appBig.getPrivacyPolicyUrl()));
                    startActivity(browserIntent);
                }
            });
        }
    }

    /**
     * @param activity
     * @param selectedApp
     * @param withAnimation whether to open ViewAppActivity with the shared element transition of the app icon
     */
    public static void openViewAppActivity(Activity activity, App selectedApp, boolean withAnimation, View appImageView, int position) {
        if (!NetworkUtils.isConnectedToInternet(activity)) {
            UIUtils.showErrorToast(activity, activity.getString(R.string.connection_error));
        } else {
            Intent intent = new Intent(activity, ViewAppActivity.class);
            if (!TextUtils.isEmpty(selectedApp.getName())) {
                intent.putExtra("APP_NAME_KEY", selectedApp.getName());
            }
            intent.putExtra("APP_PACKAGE_KEY", selectedApp.getPackageName());

            // put the apk icon inside the global object
            GlobalObject globalObject = GlobalObject.getInstance();
            // getDrawingCache can return null. Then no shared element animation is used, the new
            // screen requests details at once and loads the icon with Glide.
            Bitmap bitmap = appImageView.getDrawingCache();
            globalObject.setSharedElementBitmap(bitmap);

            // put the position, so we animate the correct recyclerview item
            intent.putExtra("VIEW_ACTIVTY_POSITION_KEY", position);

            intent.putExtra("VIEW_ACTIVTY_USE_ANIMATION_KEY", withAnimation);
            if (withAnimation && VersionsUtil.hasLollipop() && bitmap != null) {
                // The transition name must equal the one the new screen sets on its icon in
                // setupInfoFromPreviousActivity.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, appImageView, "app_icon_transition" + position);
                activity.startActivity(intent, options.toBundle());
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * The total is the sum of the five counts; for example 10 + 5 + 3 + 1 + 1 gives 20.
     * appBig.getRating() must hold a decimal number, because parseDouble throws otherwise.
     */
    private void setUpRatings() {
        int numOfRatings = appBig.getRatingsFiveStars() + appBig.getRatingsFourStars() + appBig.getRatingsThreeStars()
                + appBig.getRatingsTwoStars() + appBig.getRatingsOneStar();

        double roundedToHalfAppRatings = Utils.getRoundedRatingsValue(Double.parseDouble(appBig.getRating()));

        // in the xxx,xxx,xxx format
        DecimalFormat formatterTotalRatings = new DecimalFormat("#,###,###,###");
        // Groups digits by threes, so 1234567 becomes "1,234,567", with the default locale's
        // separator.
        String numOfRatingsFormatted = formatterTotalRatings.format(numOfRatings);

        ((TextView) findViewById(R.id.tv_reviews_count)).setText(numOfRatingsFormatted + " " + getString(R.string.total));
        ((TextView) findViewById(R.id.tv_reviews_avg)).setText(appBig.getRating());
        setUpRatingsProgressBars(numOfRatings);
        setUpRatingsStars(roundedToHalfAppRatings);

        // Set up the top ratings rounded view
        setupTopRatingsRoundedView(appBig.getRating(), roundedToHalfAppRatings);
    }

    /**
     * Doubling and truncating maps a half-step rating to 0 through 10. For example, 3.5 gives 7
     * and the three-and-a-half drawable, and 3.7 truncates to 7 as well. Both 0 and 0.5 use the
     * same drawable, and any value outside the range falls to the four-star default.
     */
    private void setupTopRatingsRoundedView(String roundedToOneDigitAppsRating, double roundedToHalfAppRatings) {
        int backgroundToSet;
        switch ((int) (roundedToHalfAppRatings * 2)) {
            case 0:
                backgroundToSet = R.drawable.ic_purple_circle_stars_0_half;
                break;
            case 1:
                backgroundToSet = R.drawable.ic_purple_circle_stars_0_half;
                break;
            case 2:
                backgroundToSet = R.drawable.ic_purple_circle_stars_1;
                break;
            case 3:
                backgroundToSet = R.drawable.ic_purple_circle_stars_1_half;
                break;
            case 4:
                backgroundToSet = R.drawable.ic_purple_circle_stars_2;
                break;
            case 5:
                backgroundToSet = R.drawable.ic_purple_circle_stars_2_half;
                break;
            case 6:
                backgroundToSet = R.drawable.ic_purple_circle_stars_3;
                break;
            case 7:
                backgroundToSet = R.drawable.ic_purple_circle_stars_3_half;
                break;
            case 8:
                backgroundToSet = R.drawable.ic_purple_circle_stars_4;
                break;
            case 9:
                backgroundToSet = R.drawable.ic_purple_circle_stars_4_half;
                break;
            case 10:
                backgroundToSet = R.drawable.ic_purple_circle_stars_5;
                break;
            default:
                backgroundToSet = R.drawable.ic_purple_circle_stars_4;
        }
        rvRatings.setCircleBackgroundResource(backgroundToSet);
        rvRatings.setCircleTopText(roundedToOneDigitAppsRating);
    }

    /**
     * The loop marks a full star for each index below the rating, which fills the ceiling of the
     * rating. For 4.5 the counter runs from 0 to 4, filling five stars and ending at 5; since 5 -
     * 0.5 equals 4.5, the fifth star becomes half. For 4.0 four stars fill and no half star is
     * set. Stars past the counter keep their layout image.
     */
    private void setUpRatingsStars(double appRating) {
        int counter;
        for (counter = 0; counter < appRating; counter++) {
            ivRatingStartsList.get(counter).setImageResource(R.drawable.ic_full_star);
        }

        // check if the rating number was e.g. 4.5 and then add the half star.
        if (counter - 0.5 == appRating) {
            ivRatingStartsList.get(counter - 1).setImageResource(R.drawable.ic_half_star);
        }
    }

    /**
     * The bars animate lazily: the scroll view reports each rating row the first time it becomes
     * visible, and populateProgressBar then fills that row. The total is captured as the bars'
     * maximum.
     */
    private void setUpRatingsProgressBars(final int numOfRatings) {
        scrollView.addViewsToListenTo(
                findViewById(R.id.app_view_ratings_bar_5),
                findViewById(R.id.app_view_ratings_bar_4),
                findViewById(R.id.app_view_ratings_bar_3),
                findViewById(R.id.app_view_ratings_bar_2),
                findViewById(R.id.app_view_ratings_bar_1));
        scrollView.setChildVisibilityListener(new NestedScrollViewWithChildVisibilityListener.ChildVisibilityListener() {
            @Override
            public void onChildIsVisibleForTheFirstTime(View visibleView) {
                populateProgressBar(visibleView, numOfRatings);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Animate the rating progressBars appearance
     *
     * @param ratingsRootLayout
     * @param totalRatings
     */
    private void populateProgressBar(View ratingsRootLayout, int totalRatings) {
        final RoundCornerProgressBar pbStars = (RoundCornerProgressBar) ratingsRootLayout.findViewById(R.id.pb_ratings);
        TextView tvRatings;

        final int whichRatings;
        final int progress;
        switch (ratingsRootLayout.getId()) {
            case R.id.app_view_ratings_bar_5:
                progress = appBig.getRatingsFiveStars();
                whichRatings = 5;
                break;
            case R.id.app_view_ratings_bar_4:
                progress = appBig.getRatingsFourStars();
                whichRatings = 4;
                break;
            case R.id.app_view_ratings_bar_3:
                progress = appBig.getRatingsThreeStars();
                whichRatings = 3;
                break;
            case R.id.app_view_ratings_bar_2:
                progress = appBig.getRatingsTwoStars();
                whichRatings = 2;
                break;
            case R.id.app_view_ratings_bar_1:
                progress = appBig.getRatingsOneStar();
                whichRatings = 1;
                break;
            default:
                throw new UnsupportedOperationException("Send a valid number");
        }
        tvRatings = (TextView) ratingsRootLayout.findViewById(R.id.tv_ratings_num_title);
        tvRatings.setText(Integer.toString(whichRatings));

        pbStars.setMax(totalRatings);

        // post so the animation starts once the progress bar is laid out
        pbStars.post(new Runnable() {
            @Override
            public void run() {
                ProgressBarAnimation anim = new ProgressBarAnimation(pbStars, 0, progress);
                anim.setDuration(500L);
                pbStars.startAnimation(anim);
            }
        });
    }

    /*
    DOWNLOAD TASK
     */
    @Subscribe
    public void onDownloadEventUpdate(final OttoEvents.DownloadEvent download) {
        if (downloadService != null) {
            onDownloadUpdate(downloadService.getDownload(download.getId()).getDownload());
        }
    }

    @Subscribe
    public void onDownloadInProgressEvent(final OttoEvents.DownloadInProgress event) {
        if (event != null) {
            final Download download = event.getDownload();
            onDownloadUpdate(download);
        }
    }

    /**
     * The cancel button stops the download with this page's download id and logs a failure with
     * the reason "User Canceled".
     */
    private void showDownloadingProgressLayout() {
        llAppInstalled.setVisibility(View.GONE);
        llAppNotInstalled.setVisibility(View.GONE);

        rlDownloadProgress.setVisibility(View.VISIBLE);

        ivCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadService != null) {
                    downloadService.stopDownload(md5DownloadIdPair.second);
                    AppLogger.logEventFailedToDownloadApplication(ViewAppActivity.this, packageName, appName, "User Canceled");
                }
            }
        });
    }

    /**
     * Acts only on downloads whose id equals this page's download id; the second element is
     * null-checked first because the comparison unboxes it. ACTIVE with progress 1 to 100 shows a
     * determinate bar and text such as "37% - " plus the speed per second; progress 0 or out of
     * range shows an indeterminate bar. COMPLETE and ERROR rerun checkInstallation to restore the
     * buttons.
     */
    private void onDownloadUpdate(final Download download) {
        if (download != null) {
            if (md5DownloadIdPair != null && md5DownloadIdPair.second != null && download.getId() == md5DownloadIdPair.second) {
                switch (download.getDownloadState()) {
                    case ACTIVE:
                        showDownloadingProgressLayout();
                        final int progress = download.getProgress();
                        if (progress > 0 && progress < 101) {
                            pbDownloadProgress.setIndeterminate(false);
                            pbDownloadProgress.setProgress(download.getProgress());

                            tvDownloadProgress.setText(download.getProgress() + "% - "
                                    + StringUtils.formatBytes(download.getSpeed()) + "/s");
                        } else {
                            pbDownloadProgress.setIndeterminate(true);
                            tvDownloadProgress.setText(R.string.downloading);
                        }
                        break;
                    case INACTIVE:
                        pbDownloadProgress.setIndeterminate(true);
                        break;
                    case COMPLETE:
                        checkInstallation();
                        break;
                    case PENDING:
                        showDownloadingProgressLayout();
                        pbDownloadProgress.setIndeterminate(true);
                        pbDownloadProgress.setProgress(download.getProgress());
                        tvDownloadProgress.setText("Download pending");
                        break;
                    case ERROR:
                        checkInstallation();
                        UIUtils.showErrorToast(this, download.getErrorMessage());
                        break;
                }
            }
        }
    }

    /**
     * Used for the can't-download state, so none of the install, installed or progress layouts
     * show.
     */
    private void hideInstallLayouts() {
        llAppInstalled.setVisibility(View.INVISIBLE);
        rlDownloadProgress.setVisibility(View.GONE);
        llAppNotInstalled.setVisibility(View.GONE);
    }

    private void showInstallLayout() {
        llAppInstalled.setVisibility(View.GONE);
        rlDownloadProgress.setVisibility(View.GONE);
        llAppNotInstalled.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables Open because changeStateToInstalled disables it for packages without a launch
     * intent.
     */
    private void showInstalledLayout() {
        llAppInstalled.setVisibility(View.VISIBLE);
        btnOpen.setEnabled(true);
        rlDownloadProgress.setVisibility(View.GONE);
        llAppNotInstalled.setVisibility(View.GONE);
    }

    /**
     * When the package has no launch intent, Open is disabled and neither button gets a new
     * listener.
     */
    private void changeStateToInstalled() {
        showInstalledLayout();
        final Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
        if (i != null) {
            btnOpen.setText(R.string.open);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch intent can still fail to start; the ActivityNotFoundException is
                    // printed and the screen stays as it is.
                    try {
                        AppLogger.logAppEngagmentEvent(ViewAppActivity.this, "Open", appBig.getName());
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });

            btnUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.logAppEngagmentEvent(ViewAppActivity.this, "Uninstall", appBig.getName());
                    PackagesUtils.uninstall(ViewAppActivity.this, packageName);
                }
            });
        } else {
            btnOpen.setEnabled(false);
        }
    }

    @Subscribe
    public void onUnInstalledEvent(OttoEvents.UnInstalledApkEvent event) {
        if (TextUtils.equals(event.getPackageName(), packageName)) {
            checkInstallation();
        }
    }

    @Override
    protected int getSearchViewType() {
        return SearchView.VERSION_MENU_ITEM;
    }
}
