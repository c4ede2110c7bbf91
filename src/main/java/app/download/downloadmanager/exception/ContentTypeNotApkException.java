/*
 * Checked exception with no message, cause or fields, built through its empty constructor.
 */
package app.download.downloadmanager.exception;

public class ContentTypeNotApkException extends Exception {


    public ContentTypeNotApkException() {
    }
}
