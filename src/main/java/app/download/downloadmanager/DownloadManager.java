package app.download.downloadmanager;

import app.download.downloadmanager.state.ActiveState;

import java.util.ArrayList;
import java.util.List;

/**
 * The active and pending downloads of one DownloadService. At most MAX_ACTIVE_DOWNLOADS transfer at
 * once; the others wait in arrival order and the first of them starts when an active one leaves.
 * State changes of every download synchronize on this object.
 */
public class DownloadManager {

    public static final int MAX_ACTIVE_DOWNLOADS = 3;

    private final List<DownloadInfoRunnable> activeList = new ArrayList<>();
    private final List<DownloadInfoRunnable> pendingList = new ArrayList<>();

    /**
     * False when every active slot is taken.
     */
    public synchronized boolean addToActiveList(DownloadInfoRunnable downloadInfoRunnable) {
        if (activeList.size() >= MAX_ACTIVE_DOWNLOADS) {
            return false;
        }
        activeList.add(downloadInfoRunnable);
        return true;
    }

    /**
     * The freed slot goes to the download that has waited longest.
     */
    public synchronized void removeFromActiveList(DownloadInfoRunnable downloadInfoRunnable) {
        if (activeList.remove(downloadInfoRunnable) && !pendingList.isEmpty()) {
            DownloadInfoRunnable next = pendingList.get(0);
            next.changeStatusState(new ActiveState(next));
        }
    }

    /**
     * False when the download already waits.
     */
    public synchronized boolean addToPendingList(DownloadInfoRunnable downloadInfoRunnable) {
        if (pendingList.contains(downloadInfoRunnable)) {
            return false;
        }
        pendingList.add(downloadInfoRunnable);
        return true;
    }

    public synchronized void removeFromPendingList(DownloadInfoRunnable downloadInfoRunnable) {
        pendingList.remove(downloadInfoRunnable);
    }
}
