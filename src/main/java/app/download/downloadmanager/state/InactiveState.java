package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

/**
 * Not started yet, or stopped by the user. Holds no slot in the manager's lists.
 */
public class InactiveState extends StatusState {

    public InactiveState(DownloadInfoRunnable downloadInfoRunnable) {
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
        return EnumState.INACTIVE;
    }
}
