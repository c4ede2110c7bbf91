package app.download.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.download.model.AppInstalled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects the installed packages off the main thread, sorted by package name (the order of
 * AppInstalled.compareTo), and hands them to the listener on the main thread.
 */
public class GetUpdatesAsyncTask extends AsyncTask<Void, Void, ArrayList<AppInstalled>> {

    public interface GetUpdatesAsyncTaskListener {
        void onInstalledAppsReady(ArrayList<AppInstalled> installedApps);
    }

    private final Context context;
    private final boolean withNamesAndIcons;
    private final GetUpdatesAsyncTaskListener listener;

    /**
     * @param withNamesAndIcons whether each app's label and icon are loaded too (needed to show
     *                          the apps; the server requests only use package and version code)
     */
    public GetUpdatesAsyncTask(Context context, boolean withNamesAndIcons, GetUpdatesAsyncTaskListener listener) {
        this.context = context.getApplicationContext();
        this.withNamesAndIcons = withNamesAndIcons;
        this.listener = listener;
    }

    @Override
    protected ArrayList<AppInstalled> doInBackground(Void... params) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<AppInstalled> installedApps = new ArrayList<>();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            AppInstalled app = new AppInstalled()
                    .setPackageName(packageInfo.packageName)
                    .setVersionCode(packageInfo.versionCode)
                    .setFirstInstallDate(packageInfo.firstInstallTime);
            if (withNamesAndIcons && packageInfo.applicationInfo != null) {
                app.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString())
                        .setAppIcon(packageInfo.applicationInfo.loadIcon(packageManager));
            }
            installedApps.add(app);
        }
        Collections.sort(installedApps, new Comparator<AppInstalled>() {
            @Override
            public int compare(AppInstalled o1, AppInstalled o2) {
                return o1.compareTo(o2);
            }
        });
        return installedApps;
    }

    @Override
    protected void onPostExecute(ArrayList<AppInstalled> installedApps) {
        listener.onInstalledAppsReady(installedApps);
    }
}
