package app.download.rest;

/**
 * A failed API request: the HTTP status message and code, or code -1 when the request failed
 * without an HTTP response.
 */
public class RetrofitError extends Exception {

    private final int code;

    public RetrofitError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
