package app.download.utils;

import android.content.Context;

import app.download.AppDownloader;

import java.io.File;

/**
 * Where downloaded APKs are kept: the "apks" folder of the app's external files dir, or of its
 * private files dir when there is no external storage. res/xml/file_paths.xml shares both folders
 * through the FileProvider.
 */
public class AppMarketConfiguration {

    private static final String APKS_FOLDER = "apks";
    /**
     * Same span as a pending install (see DownloadExecutor).
     */
    private static final long APK_MAX_AGE_MILLIS = 3600000L;

    /**
     * The APK folder, created if missing.
     */
    public String getPathCacheApks() {
        Context context = AppDownloader.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File folder = new File(root, APKS_FOLDER);
        folder.mkdirs();
        return folder.getPath();
    }

    /**
     * Deletes the APKs last written more than an hour ago; recent ones (the one being handed to
     * the installer, downloads still running) stay.
     */
    public void resetPathCacheApks() {
        File[] files = new File(getPathCacheApks()).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (now - file.lastModified() > APK_MAX_AGE_MILLIS) {
                file.delete();
            }
        }
    }
}
