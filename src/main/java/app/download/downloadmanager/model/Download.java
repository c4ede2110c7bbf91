package app.download.downloadmanager.model;

import app.download.downloadmanager.state.EnumState;

/**
 * What the screens read about one download at one moment. DownloadInfoRunnable.getDownload builds
 * a new one on every call, so an older copy can be compared with a newer one.
 */
public class Download {

    private int id;
    private String packageName;
    private EnumState downloadState;
    private int progress;
    /**
     * Bytes per second.
     */
    private long speed;
    private String errorMessage;
    /**
     * Short name of the failure for analytics, e.g. "ContentTypeNotApkException".
     */
    private String failReason;

    public int getId() {
        return id;
    }

    public Download setId(int id) {
        this.id = id;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public Download setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public EnumState getDownloadState() {
        return downloadState;
    }

    public Download setDownloadState(EnumState downloadState) {
        this.downloadState = downloadState;
        return this;
    }

    /**
     * Percent from 0 to 100; 0 while the size is unknown.
     */
    public int getProgress() {
        return progress;
    }

    public Download setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public long getSpeed() {
        return speed;
    }

    public Download setSpeed(long speed) {
        this.speed = speed;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Download setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public String getFailReason() {
        return failReason;
    }

    public Download setFailReason(String failReason) {
        this.failReason = failReason;
        return this;
    }
}
