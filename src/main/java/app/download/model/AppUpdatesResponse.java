/*
 * Update entry for one package, with the JSON key "package" mapped to packageName. The constructor
 * sets the package, version code, download URL and size once, and no setters change them
 * afterwards.
 */
package app.download.model;

import com.google.gson.annotations.SerializedName;

public class AppUpdatesResponse {

    @SerializedName("package")
    private String packageName;
    private int versionCode;
    private String downloadUrl;
    private int size;

    public AppUpdatesResponse(String packageName, int versionCode, String downloadUrl, int size) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getSize() {
        return size;
    }
}
