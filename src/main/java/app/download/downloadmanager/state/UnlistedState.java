package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

/**
 * A state in which nothing is transferred and that holds no slot in the manager's lists: becoming
 * it always succeeds, leaving it has nothing to undo, and a new download needs a new runnable.
 */
public abstract class UnlistedState extends StatusState {

    public UnlistedState(DownloadInfoRunnable downloadInfoRunnable) {
        super(downloadInfoRunnable);
    }

    @Override
    public void download() {
    }

    @Override
    public void changeFrom() {
    }

    @Override
    public boolean changeTo() {
        mDownloadInfoRunnable.setStatusState(this);
        return true;
    }
}
