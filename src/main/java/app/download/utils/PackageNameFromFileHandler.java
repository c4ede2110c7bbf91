package app.download.utils;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import timber.log.Timber;

/**
 * Reads the package name that was left, before the first start, in a text file in the public
 * Download folder.
 */
public class PackageNameFromFileHandler {

    public static final String PACKAGE_NAME_FILE = "app_download_package.txt";

    /**
     * Runs off the main thread, since it reads a file.
     *
     * @return the file's first non-empty line, trimmed; null when the activity is gone or there is
     * no such file or line
     */
    public static String getPackageNameFromFile(Activity activity) {
        if (activity == null) {
            return null;
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), PACKAGE_NAME_FILE);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    return line;
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Could not read %s", file);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
