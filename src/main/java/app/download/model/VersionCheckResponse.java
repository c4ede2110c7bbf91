package app.download.model;

/**
 * Version check answer: {"minRequired":int, "versionCode":int, "size":int, "downloadUrl":full URL}.
 * Below minRequired the update is obligatory; below versionCode it is offered. Filled by Gson.
 */
public class VersionCheckResponse {

    private int minRequired;
    private int versionCode;
    private int size;
    private String downloadUrl;

    public int getMinRequired() {
        return minRequired;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getSize() {
        return size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
