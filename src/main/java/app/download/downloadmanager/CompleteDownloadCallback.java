/*
 * Callback receiving the numeric id of a download when it completes.
 */
package app.download.downloadmanager;

public interface CompleteDownloadCallback {
    void onCompleteDownload(long downloadId);
}
