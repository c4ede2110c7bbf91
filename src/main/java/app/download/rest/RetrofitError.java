package app.download.rest;

/**
 * A failed API request: its message starts with the HTTP status code, or -1 when the request
 * failed without an HTTP response.
 */
public class RetrofitError extends Exception {

    public RetrofitError(String message, int code) {
        super(code + " " + message);
    }
}
