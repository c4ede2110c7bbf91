/*
 * Reports whether the device runs at least KitKat or Lollipop, comparing Build.VERSION.SDK_INT
 * with those platform version codes.
 */
package app.download.utils;

import android.os.Build;

public class VersionsUtil {

    /** API 19 or later. */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** API 21 or later. */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
