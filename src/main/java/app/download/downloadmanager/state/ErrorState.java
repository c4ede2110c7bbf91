package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

/**
 * The transfer failed; the runnable holds the message and the reason.
 */
public class ErrorState extends UnlistedState {

    public ErrorState(DownloadInfoRunnable downloadInfoRunnable) {
        super(downloadInfoRunnable);
    }

    @Override
    public EnumState getEnumState() {
        return EnumState.ERROR;
    }
}
