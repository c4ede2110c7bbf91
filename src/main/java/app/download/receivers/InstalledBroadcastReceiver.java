/*
 * Handles system package broadcasts. A removal posts UnInstalledApkEvent on the shared bus. An
 * addition posts InstalledAPKEvent and then checks the stored list of packages awaiting install:
 * if the package is on it, a success analytics event is logged and flushed and the entry is
 * removed. The list is then written back. Any other action, or an intent without package data, is
 * ignored.
 */
package app.download.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.PackageTimestampPair;
import app.download.utils.AppLogger;
import app.download.utils.SharedPrefsUtils;

import java.util.List;

import timber.log.Timber;

public class InstalledBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The package name is the scheme-specific part of the intent data, so every check must
        // pass before a branch reads it.
        if (intent != null && intent.getAction() != null
                && intent.getData() != null
                && intent.getData().getEncodedSchemeSpecificPart() != null) {

            Timber.d("InstalledBroadcastReceiver, intent - %s, extra replaced - "
                            + intent.getBooleanExtra(Intent.EXTRA_REPLACING, false),
                    intent.getAction());

            // A removal posts its event whether or not EXTRA_REPLACING is set; that extra is only
            // logged above.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                BusProvider.getInstance().
                        post(new OttoEvents.UnInstalledApkEvent(intent.getData().
                                getEncodedSchemeSpecificPart()));
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

                String installedPackage =
                        intent.getData().getEncodedSchemeSpecificPart();

                BusProvider.getInstance().post(
                        new OttoEvents.InstalledAPKEvent(intent.getData().getEncodedSchemeSpecificPart()));

                List<PackageTimestampPair> packageTimestampPairs =
                        SharedPrefsUtils.getPackagesToInstallList(context);

                // The probe carries timestamp 0, so contains and remove below match it through
                // PackageTimestampPair.equals.
                PackageTimestampPair installedPackageTimestampPair =
                        new PackageTimestampPair(installedPackage, 0L);

                if (packageTimestampPairs.contains(installedPackageTimestampPair)) {

                    AppLogger.logSuccessfulInstalledEvent(context, installedPackage);
                    AppLogger.flushMixpanel(context);

                    packageTimestampPairs.remove(installedPackageTimestampPair);
                }

                // This runs even when nothing matched, in which case the list is written back
                // unchanged.
                SharedPrefsUtils.savePackagesToInstallList(context, packageTimestampPairs);
            }
        }
    }
}
