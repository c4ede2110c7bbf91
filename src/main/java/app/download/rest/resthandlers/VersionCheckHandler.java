/*
 * Queues a server version check and publishes its outcome on the Otto bus. start sends an intent
 * carrying ACTION_VERSION_CHECK to RestIntentService, and handleRequest then does the network
 * call, runs checkForErrors on the response, and posts the body inside a
 * VersionCheckResultReadyEvent for subscribers such as the main screen.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.VersionCheckResponse;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;

import retrofit2.Response;

public class VersionCheckHandler extends RestRequestHandler {
    public static final String ACTION_VERSION_CHECK = "action.VERSION_CHECK";

    public static void start(Context context) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_VERSION_CHECK);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent) throws IOException, RetrofitError {
        APIService apiService = RestHelper.getAPIService();
        try {
            // execute() runs the call synchronously on whatever thread invokes handleRequest, so
            // the result is ready on the next line.
            Response<VersionCheckResponse> response = apiService.getVersionOnServer().execute();
            checkForErrors(response);
            VersionCheckResponse versionCheckResponse = response.body();
            BusProvider.getInstance().post(new OttoEvents.VersionCheckResultReadyEvent(versionCheckResponse));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
