/*
 * The fluent setters fill the fields in any order, each returning this, and startDownload builds
 * an APK from them and passes it to the service. setUrlSuffix and setFullUrl write the same field,
 * so whichever ran last decides the URL. Fields never set keep Java defaults (null or 0).
 */
package app.download.utils;

import app.download.AppDownloader;
import app.download.downloadmanager.DownloadService;
import app.download.downloadmanager.model.APK;
import app.download.rest.RestHelper;

import java.io.File;

import timber.log.Timber;

/**
 * Collects what a download needs and hands it to the bound DownloadService. The APK is written to
 * the configured APK folder as PACKAGE.apk.
 */
public class DownloadsStarter {

    private String name;
    private String packageName;
    private int fileSize;
    private String url;
    private DownloadService downloadService;
    private String md5;
    private int downloadId;

    public DownloadsStarter setName(String name) {
        this.name = name;
        return this;
    }

    public DownloadsStarter setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadsStarter setFileSize(int fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /**
     * A catalog path such as "/apk/com.example.notes-3.apk", appended to RestHelper.API_BASE_URL.
     */
    public DownloadsStarter setUrlSuffix(String urlSuffix) {
        // Plain concatenation: no slash is added between the base and the suffix.
        this.url = RestHelper.API_BASE_URL + urlSuffix;
        return this;
    }

    public DownloadsStarter setFullUrl(String fullUrl) {
        this.url = fullUrl;
        return this;
    }

    public DownloadsStarter setDownloadService(DownloadService downloadService) {
        this.downloadService = downloadService;
        return this;
    }

    public DownloadsStarter setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadsStarter setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public void startDownload() {
        // With no service the request is dropped with a warning, not queued or retried.
        if (downloadService == null) {
            Timber.w("Download service not bound yet, %s not downloaded", packageName);
            return;
        }
        // The file name depends only on the package name, so two downloads of the same package
        // target the same path.
        File destination = new File(AppDownloader.getConfiguration().getPathCacheApks(), packageName + ".apk");
        downloadService.startDownload(new APK()
                .setId(downloadId)
                .setName(name)
                .setPackageName(packageName)
                .setMd5sum(md5)
                .setFileSize(fileSize)
                .setUrl(url)
                .setDestinationPath(destination.getPath()));
    }
}
