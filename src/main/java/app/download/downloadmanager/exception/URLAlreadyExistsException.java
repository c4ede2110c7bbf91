/*
 * Checked exception that can be built bare or with a message passed up to Exception.
 */
package app.download.downloadmanager.exception;

public class URLAlreadyExistsException extends Exception {
    public URLAlreadyExistsException() {
    }

    public URLAlreadyExistsException(String message) {
        super(message);
    }
}
