/*
 * Runs one APK download from request to final state. run names a .part file for the current thread
 * and hands it to transfer, which opens the HTTP connection, rejects bad status codes and non-APK
 * content, and copies bytes while the state is ACTIVE. finish then, under the manager's lock, does
 * one of three things: it deletes the file of a stopped run; it renames the file to the
 * destination and moves to COMPLETE; or it maps the failure to a message and moves to ERROR. stop
 * may run on another thread at any time and reaches the transfer through the volatile connection
 * and part fields.
 */
package app.download.downloadmanager;

import app.download.AppDownloader;
import app.download.R;
import app.download.downloadmanager.exception.ContentTypeNotApkException;
import app.download.downloadmanager.exception.DownloadNotFoundException;
import app.download.downloadmanager.exception.IPBlackListedException;
import app.download.downloadmanager.exception.UnknownSysErrorOcurredException;
import app.download.downloadmanager.model.APK;
import app.download.downloadmanager.model.Download;
import app.download.downloadmanager.state.CompleteState;
import app.download.downloadmanager.state.EnumState;
import app.download.downloadmanager.state.ErrorState;
import app.download.downloadmanager.state.InactiveState;
import app.download.downloadmanager.state.StatusState;
import app.download.events.BusProvider;
import app.download.events.OttoEvents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * One download: its state and, run on its own thread while ACTIVE, the HTTP transfer of the APK
 * into its destination file. Every state change posts OttoEvents.DownloadEvent; while the bytes
 * come in, OttoEvents.DownloadInProgress is posted at each new percent and at least every 300 ms.
 */
public class DownloadInfoRunnable implements Runnable {

    /**
     * Matched by prefix, so a header that adds parameters after the type, such as a charset, still
     * passes.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Used for both connect and read; a server silent for 20 s raises a SocketTimeoutException, an
     * IOException, which ends as the connection error message.
     */
    private static final int TIMEOUT_MILLIS = 20000;
    /**
     * 300,000,000 ns is 300 ms.
     */
    private static final long PROGRESS_INTERVAL_NANOS = 300000000L;

    private final APK apk;
    private final DownloadManager manager;
    private final CompleteDownloadCallback completeDownloadCallback;

    /**
     * These fields are written by the transfer thread or by stop and read from other threads
     * through getDownload, hence volatile.
     */
    private volatile StatusState statusState;
    private volatile int progress;
    private volatile long speed;
    private volatile String errorMessage;
    private volatile String failReason;
    /**
     * Kept so stop, on another thread, can disconnect the transfer in progress.
     */
    private volatile HttpURLConnection connection;
    /**
     * The file this run writes; each run has its own, so a stopped run never touches the file of
     * a new download of the same APK. It becomes the destination file once complete.
     */
    private volatile File part;

    public DownloadInfoRunnable(APK apk, DownloadManager manager, CompleteDownloadCallback completeDownloadCallback) {
        this.apk = apk;
        this.manager = manager;
        this.completeDownloadCallback = completeDownloadCallback;
        // Assigned directly rather than through changeTo, so constructing a runnable posts no
        // DownloadEvent.
        statusState = new InactiveState(this);
    }

    public APK getApk() {
        return apk;
    }

    public DownloadManager getManager() {
        return manager;
    }

    /**
     * A new snapshot on every call.
     */
    public Download getDownload() {
        // Each field is read on its own, so during a transfer progress and speed may come from
        // slightly different moments.
        return new Download()
                .setId(apk.getId())
                .setPackageName(apk.getPackageName())
                .setDownloadState(statusState.getEnumState())
                .setProgress(progress)
                .setSpeed(speed)
                .setErrorMessage(errorMessage)
                .setFailReason(failReason);
    }

    /**
     * Called by a state's changeTo once the state is accepted.
     */
    public void setStatusState(StatusState statusState) {
        this.statusState = statusState;
        // Assigned before posting so a subscriber that calls getDownload sees the new state; the
        // bus delivers the event on the main thread.
        BusProvider.getInstance().post(new OttoEvents.DownloadEvent(apk.getId(), statusState));
    }

    public void changeStatusState(StatusState newState) {
        // The same lock DownloadManager's synchronized methods take, so changeFrom and changeTo
        // run as one step with respect to the manager's lists and to stop and finish.
        synchronized (manager) {
            statusState.changeFrom();
            newState.changeTo();
        }
    }

    /**
     * Cancels an active or pending download: it becomes INACTIVE and its file is deleted.
     */
    public void stop() {
        synchronized (manager) {
            EnumState state = statusState.getEnumState();
            // COMPLETE, ERROR and INACTIVE downloads are left alone, so stop has no effect once
            // finish has decided.
            if (state != EnumState.ACTIVE && state != EnumState.PENDING) {
                return;
            }
            // The state changes first: the transfer loop checks isActive before every read, and
            // finish then sees the run as stopped and deletes the file itself.
            changeStatusState(new InactiveState(this));
            HttpURLConnection current = connection;
            if (current != null) {
                // Closes the connection the transfer thread reads from, so its read can end early
                // instead of waiting for the next chunk or the timeout.
                current.disconnect();
            }
            File written = part;
            if (written != null) {
                written.delete();
            }
        }
    }

    @Override
    public void run() {
        // E.g. destination /sdcard/app.apk on thread 42 gives /sdcard/app.apk.42.part.
        File file = new File(apk.getDestinationPath() + "." + Thread.currentThread().getId() + ".part");
        part = file;
        // Every exception, checked or not, is caught so finish always runs and decides the final
        // state.
        Exception failure = null;
        try {
            transfer(file);
        } catch (Exception e) {
            failure = e;
        }
        finish(file, failure);
    }

    private boolean isActive() {
        return statusState.getEnumState() == EnumState.ACTIVE;
    }

    private void transfer(File file) throws Exception {
        // openConnection does not contact the server yet; the connection is published before any
        // network call so stop can reach it.
        HttpURLConnection conn = (HttpURLConnection) new URL(apk.getUrl()).openConnection();
        connection = conn;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // This sends the request; a connect failure or timeout surfaces here as an
            // IOException.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                throw new DownloadNotFoundException();
            }
            if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new IPBlackListedException();
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new UnknownSysErrorOcurredException();
            }
            String contentType = conn.getContentType();
            if (contentType == null || !contentType.startsWith(APK_MIME_TYPE)) {
                throw new ContentTypeNotApkException();
            }
            // -1 when the server sends no length; then progress stays 0 and the short-body check
            // below is skipped.
            long total = conn.getContentLength();
            file.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            long done = 0;
            long start = System.nanoTime();
            long lastPost = start;
            int postedProgress = -1;
            int read;
            // isActive is checked before each read, so after stop at most the chunk already being
            // read is written.
            while (isActive() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                long now = System.nanoTime();
                // Average bytes per second since start, with elapsed milliseconds floored at 1 to
                // avoid dividing by zero: 5,000,000 bytes after 2,500 ms gives 2,000,000.
                speed = done * 1000 / Math.max(1, (now - start) / 1000000);
                if (total > 0) {
                    // Computed in long so done * 100 cannot overflow: 1,536,000 of 3,072,000 bytes
                    // gives 50.
                    progress = (int) (done * 100 / total);
                }
                // postedProgress starts at -1 so the first chunk always posts; after that a post
                // needs a new percent or 300 ms since the last one.
                if (progress != postedProgress || now - lastPost >= PROGRESS_INTERVAL_NANOS) {
                    postedProgress = progress;
                    lastPost = now;
                    BusProvider.getInstance().post(new OttoEvents.DownloadInProgress(getDownload()));
                }
            }
            // A stopped run leaves the loop early, so only an active run that got fewer bytes than
            // announced counts as failed.
            if (isActive() && total > 0 && done < total) {
                throw new IOException("Connection closed after " + done + " of " + total + " bytes");
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    /**
     * A download that was stopped meanwhile only loses its file; otherwise it ends COMPLETE (and
     * the callback installs it) or ERROR.
     */
    private void finish(File file, Exception failure) {
        // Shares the lock with stop, so the state cannot change between the isActive check and the
        // final state change.
        synchronized (manager) {
            // A stopped run ends here: stop already set INACTIVE, and no callback runs.
            if (!isActive()) {
                file.delete();
                return;
            }
            // The rename is tried only after a clean transfer; if it fails, the IOException below
            // gives the connection error message.
            if (failure == null && !file.renameTo(new File(apk.getDestinationPath()))) {
                failure = new IOException("Could not keep " + apk.getDestinationPath());
            }
            if (failure != null) {
                Timber.e(failure, "Download of %s failed", apk.getUrl());
                file.delete();
                errorMessage = AppDownloader.getContext().getString(errorMessageFor(failure));
                // E.g. "DownloadNotFoundException" for a 404 or 410.
                failReason = failure.getClass().getSimpleName();
                changeStatusState(new ErrorState(this));
                return;
            }
            // Forced to 100 because with an unknown length progress stayed 0.
            progress = 100;
            changeStatusState(new CompleteState(this));
        }
        // Called outside the lock and after COMPLETE has been posted, so the callback does not
        // hold the manager.
        completeDownloadCallback.onCompleteDownload(apk.getId());
    }

    /**
     * The first matching type wins; any other failure gets the generic error message.
     */
    private static int errorMessageFor(Exception failure) {
        if (failure instanceof ContentTypeNotApkException) {
            return R.string.download_error_not_apk;
        }
        if (failure instanceof DownloadNotFoundException) {
            return R.string.download_error_not_found;
        }
        if (failure instanceof IPBlackListedException) {
            return R.string.download_error_refused;
        }
        if (failure instanceof IOException) {
            return R.string.download_error_connection;
        }
        return R.string.error_occured;
    }
}
