/*
 * Download state for a runnable waiting in the manager's pending list until an active slot frees
 * up; it starts nothing itself.
 */
package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

import java.io.Serializable;

public class PendingState extends StatusState implements Serializable {


    public PendingState(DownloadInfoRunnable downloadInfoRunnable) {
        super(downloadInfoRunnable);
    }


    @Override
    public void download() {
        /**
         we don't start downloading here, this state waits until active slots are free
         **/
    }


    /**
     * Leaving this state drops the runnable from the pending list.
     */
    @Override
    public void changeFrom() {
        manager.removeFromPendingList(mDownloadInfoRunnable);
    }

    /**
     * Becomes the runnable's state only if the manager accepts it into the pending list. Otherwise
     * the runnable's state is left as it was and false is returned; unlike ActiveState, there is
     * no fallback.
     */
    @Override
    public boolean changeTo() {
        boolean result = false;
        if (manager.addToPendingList(mDownloadInfoRunnable)) {

            mDownloadInfoRunnable.setStatusState(this);
            result = true;
        }
        return result;
    }

    @Override
    public EnumState getEnumState() {
        return EnumState.PENDING;
    }

}
