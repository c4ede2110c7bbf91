/*
 * A throwable that exposes a long size through its only getter.
 */
package app.download.downloadmanager.exception;

public class CompletedDownloadException extends Throwable {


    private long mSize;

    public long getSize() {
        return mSize;
    }

}
