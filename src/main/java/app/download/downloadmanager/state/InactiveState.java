package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

/**
 * Not started yet, or stopped by the user.
 */
public class InactiveState extends UnlistedState {

    public InactiveState(DownloadInfoRunnable downloadInfoRunnable) {
        super(downloadInfoRunnable);
    }

    @Override
    public EnumState getEnumState() {
        return EnumState.INACTIVE;
    }
}
