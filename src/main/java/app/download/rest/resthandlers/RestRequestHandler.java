/*
 * Base type for the REST handlers. Subclasses implement handleRequest and share checkForErrors,
 * which turns an unsuccessful Retrofit response (a status outside 200 to 299) into a RetrofitError
 * carrying the HTTP message and code.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;

import app.download.rest.RetrofitError;

import java.io.IOException;

import retrofit2.Response;

abstract public class RestRequestHandler {

    abstract public void handleRequest(Context context, Intent intent) throws IOException, RetrofitError;

    public void checkForErrors(Response response) throws RetrofitError {

        if (!response.isSuccessful()) {

            throw new RetrofitError(response.message(), response.code());
        }
    }
}
