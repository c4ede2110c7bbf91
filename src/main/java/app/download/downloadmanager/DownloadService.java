package app.download.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.download.downloadmanager.model.APK;
import app.download.downloadmanager.state.ActiveState;
import app.download.downloadmanager.state.EnumState;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Bound service that runs the app's downloads. Every download it started stays reachable by its id
 * (through getDownload) after it ended, so screens can read its last state; starting the same id
 * again after it ended replaces it with a new download.
 */
public class DownloadService extends Service implements CompleteDownloadCallback {

    private final LocalBinder binder = new LocalBinder();
    private final DownloadManager manager = new DownloadManager();
    private final Map<Long, DownloadInfoRunnable> downloads = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts the download of this APK, or queues it as pending when every active slot is taken.
     * Ignored while a download with the same id is active or pending.
     */
    public void startDownload(APK apk) {
        synchronized (manager) {
            DownloadInfoRunnable existing = downloads.get((long) apk.getId());
            if (existing != null) {
                EnumState state = existing.getDownload().getDownloadState();
                if (state == EnumState.ACTIVE || state == EnumState.PENDING) {
                    Timber.d("Download %d of %s is already %s", apk.getId(), apk.getPackageName(), state);
                    return;
                }
            }
            DownloadInfoRunnable downloadInfoRunnable = new DownloadInfoRunnable(apk, manager, this);
            downloads.put((long) apk.getId(), downloadInfoRunnable);
            downloadInfoRunnable.changeStatusState(new ActiveState(downloadInfoRunnable));
        }
    }

    /**
     * Null when no download with this id was started.
     */
    public DownloadInfoRunnable getDownload(long id) {
        synchronized (manager) {
            return downloads.get(id);
        }
    }

    public void stopDownload(int id) {
        DownloadInfoRunnable downloadInfoRunnable = getDownload(id);
        if (downloadInfoRunnable != null) {
            downloadInfoRunnable.stop();
        }
    }

    /**
     * Hands the finished APK to the installer on the main thread.
     */
    @Override
    public void onCompleteDownload(long downloadId) {
        final DownloadInfoRunnable downloadInfoRunnable = getDownload(downloadId);
        if (downloadInfoRunnable == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new DownloadExecutor(downloadInfoRunnable.getApk()).execute();
            }
        });
    }
}
