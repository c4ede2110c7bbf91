package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;
import app.download.downloadmanager.DownloadManager;

/**
 * One state of a download. DownloadInfoRunnable.changeStatusState calls the old state's changeFrom
 * and then the new state's changeTo, which registers with the manager and, if accepted, becomes
 * the runnable's state.
 */
public abstract class StatusState {

    protected final DownloadInfoRunnable mDownloadInfoRunnable;
    /**
     * The manager that owns the runnable's active and pending lists.
     */
    protected final DownloadManager manager;

    public StatusState(DownloadInfoRunnable downloadInfoRunnable) {
        mDownloadInfoRunnable = downloadInfoRunnable;
        manager = downloadInfoRunnable.getManager();
    }

    public abstract void download();

    public abstract void changeFrom();

    public abstract boolean changeTo();

    public abstract EnumState getEnumState();
}
