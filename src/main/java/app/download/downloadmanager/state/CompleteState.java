package app.download.downloadmanager.state;

import app.download.downloadmanager.DownloadInfoRunnable;

/**
 * The file is complete; DownloadExecutor takes over from here.
 */
public class CompleteState extends UnlistedState {

    public CompleteState(DownloadInfoRunnable downloadInfoRunnable) {
        super(downloadInfoRunnable);
    }

    @Override
    public EnumState getEnumState() {
        return EnumState.COMPLETE;
    }
}
