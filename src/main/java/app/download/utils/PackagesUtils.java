package app.download.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.util.Pair;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackagesUtils {

    /**
     * The installed app's label, or the package name when it is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * The MD5 hex of packageName + versionCode, and a download id made of its first 7 hex digits,
     * so one package version always gets the same id, e.g. wherever its download is shown.
     */
    public static Pair<String, Integer> getMd5AndDownloadId(String packageName, int versionCode) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((packageName + versionCode).getBytes(Charset.forName("UTF-8")));
            String md5 = String.format("%032x", new BigInteger(1, digest));
            return new Pair<>(md5, Integer.parseInt(md5.substring(0, 7), 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The installed version code, or -1 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo packageInfo = Utils.getPackageInfo(context, packageName);
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    /**
     * Asks the system to uninstall the package.
     */
    public static void uninstall(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
