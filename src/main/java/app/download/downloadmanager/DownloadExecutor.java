package app.download.downloadmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;

import app.download.AppDownloader;
import app.download.downloadmanager.model.APK;
import app.download.model.PackageTimestampPair;
import app.download.utils.Algorithms;
import app.download.utils.AppLogger;
import app.download.utils.SharedPrefsUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Hands a downloaded APK to the system installer and records the package as a pending install for
 * up to one hour.
 */
public class DownloadExecutor implements Serializable {

    private final APK apk;
    private final String destinationPath;

    /**
     * The destination path is read once here.
     */
    public DownloadExecutor(APK apk) {
        this.apk = apk;
        destinationPath = apk.getDestinationPath();
    }

    public APK getApk() {
        return apk;
    }

    public void execute() {
        Context _ctx = AppDownloader.getContext();

        //compute the md5sum of the currently installed version, if any
        try {
            PackageInfo pkgInfo = _ctx.getPackageManager().getPackageInfo(apk.getPackageName(), 0);
            File apkFile = new File(pkgInfo.applicationInfo.sourceDir);
            Algorithms.md5Calc(apkFile);

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        AppLogger.logEventInstallRequest(_ctx, apk.getPackageName());


        //list all the packages that we're going to install
        List<PackageTimestampPair> packagesToInstall = SharedPrefsUtils.getPackagesToInstallList(_ctx);

        //remove any installs from the installed packages list that did not succeed after 1 hour
        clearPackagesToInstallList(packagesToInstall);

        //add the current install
        packagesToInstall.add(new PackageTimestampPair(apk.getPackageName(), Calendar.getInstance().getTimeInMillis()));
        // Saved before the installer starts, so the pending entry exists even if installation
        // never finishes.
        SharedPrefsUtils.savePackagesToInstallList(_ctx, packagesToInstall);
        File file = new File(destinationPath);

        //if the file is in the app's private files dir, make it readable for the installer
        if (destinationPath.contains(AppDownloader.getContext().getFilesDir().getPath())) {
            // Readable by all users, because the installer runs in another process, which the
            // file: URI fallback relies on.
            file.setReadable(true, false);
            //cleaning current cache
            AppDownloader.getConfiguration().resetPathCacheApks();

        }
        try {
            // The authority must match the FileProvider declared for this app. A file outside its
            // configured paths makes getUriForFile throw IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(_ctx, "app.download.provider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // EXTRA_INSTALLER_PACKAGE_NAME exists from API 14.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                install.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, _ctx.getPackageName());
            }
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // The intent carries no grant flags, so each activity that can handle it is granted
            // read access to the content URI explicitly; none may write the APK.
            List<ResolveInfo> resInfoList = _ctx.getPackageManager().queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                _ctx.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            _ctx.startActivity(install);
        } catch (ActivityNotFoundException ex) {
            //fall back to installing from a file URI
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                install.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, _ctx.getPackageName());
            }
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            Timber.d("Installing app: %s", destinationPath);
            _ctx.startActivity(install);
        }
    }

    //drops null entries and installs that stayed pending for more than 1 hour
    private void clearPackagesToInstallList(List<PackageTimestampPair> packagesToInstall) {
        // Iterator.remove deletes entries during the loop, so the list must be modifiable.
        Iterator<PackageTimestampPair> iter = packagesToInstall.iterator();

        while (iter.hasNext()) {
            PackageTimestampPair packageTimestampPair = iter.next();
            if (packageTimestampPair == null) {
                iter.remove();
                continue;
            }

            // An entry exactly one hour old is kept; older ones are dropped.
            if (Calendar.getInstance().getTimeInMillis() - packageTimestampPair.getTimeStampMillis() > DateUtils.HOUR_IN_MILLIS) {
                iter.remove();
            }
        }
    }
}
