package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

/**
 * The file is complete; DownloadExecutor takes over from here. Holds no slot in the manager's lists.
 */
public class CompleteState extends StatusState {

    public CompleteState(DownloadInfoRunnable downloadInfoRunnable) {
        super(downloadInfoRunnable);
    }

    /**
     * Nothing is transferred in this state; a new download needs a new runnable.
     */
    @Override
    public void download() {
    }

    /**
     * No list holds this download, so there is nothing to leave.
     */
    @Override
    public void changeFrom() {
    }

    @Override
    public boolean changeTo() {
        mDownloadInfoRunnable.setStatusState(this);
        return true;
    }

    @Override
    public EnumState getEnumState() {
        return EnumState.COMPLETE;
    }
}
