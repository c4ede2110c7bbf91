/*
 * Common view of an app: package name, display name and icon bitmap.
 */
package app.download.model;

import android.graphics.Bitmap;

public interface App {

    String getPackageName();

    Bitmap getIconBitmap();

    String getName();
}
