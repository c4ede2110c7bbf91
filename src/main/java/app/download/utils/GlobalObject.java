package app.download.utils;

import android.graphics.Bitmap;

/**
 * Hands the tapped app's icon from a list to ViewAppActivity for the shared element transition:
 * a Bitmap is too large to travel safely in the Intent.
 */
public class GlobalObject {

    private static final GlobalObject INSTANCE = new GlobalObject();

    private Bitmap sharedElementBitmap;

    private GlobalObject() {
    }

    public static GlobalObject getInstance() {
        return INSTANCE;
    }

    public Bitmap getSharedElementBitmap() {
        return sharedElementBitmap;
    }

    public void setSharedElementBitmap(Bitmap sharedElementBitmap) {
        this.sharedElementBitmap = sharedElementBitmap;
    }

    /** Drops the reference once the receiving screen has taken the bitmap. */
    public void cleanSharedElementBitmap() {
        sharedElementBitmap = null;
    }
}
