/*
 * Download state for a runnable that holds one of the manager's active slots and downloads on its
 * own thread.
 */
package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

import java.io.Serializable;

public class ActiveState extends StatusState implements Serializable {


    public ActiveState(DownloadInfoRunnable downloadInfoRunnable) {
        super(downloadInfoRunnable);
    }

    @Override
    public void download() {
        /**
         actual download is done in the runnable itself
         **/
    }


    /**
     * Frees the active slot so another runnable can be admitted.
     */
    @Override
    public void changeFrom() {
        manager.removeFromActiveList(mDownloadInfoRunnable);
    }

    /**
     * The runnable is recorded as active before its thread starts, so the running thread sees this
     * state. If the manager refuses a slot, the runnable is handed to a new PendingState and false
     * is returned.
     */
    @Override
    public boolean changeTo() {
        boolean result = false;
        if (manager.addToActiveList(mDownloadInfoRunnable)) {

            mDownloadInfoRunnable.setStatusState(this);
            Thread downloadThread = new Thread(mDownloadInfoRunnable);
            downloadThread.start();
            result = true;
        } else {
            //move to pending and wait until active slots are free
            mDownloadInfoRunnable.changeStatusState(new PendingState(mDownloadInfoRunnable));

        }
        return result;
    }

    @Override
    public EnumState getEnumState() {
        return EnumState.ACTIVE;
    }



}
