/*
 * Requests a single recommended app with a bodyless POST and publishes the AppBig result on the
 * bus. It follows the same start-then-handleRequest flow as the other handlers.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.AppBig;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;

import retrofit2.Response;

/**
 * Fetches one recommended app and posts RecommendedAppReadyEvent, or RecommendedAppAPIError.
 */
public class GetRecommendedAppHandler extends RestRequestHandler {

    /**
     * This must match the key registered in RestIntentService's handler map, or the request is
     * rejected there.
     */
    public static final String ACTION_GET_RECOMMENDED_APP = "action.GET_RECOMMENDED_APP";

    public static void start(Context context) {

        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_RECOMMENDED_APP);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent) throws IOException, RetrofitError {

        // Created outside the try, so a failure here escapes to RestIntentService and becomes a
        // generic APIErrorEvent instead.
        APIService service = RestHelper.getAPIService();

        try {

            // execute() blocks the thread that RestIntentService starts for this intent.
            Response<AppBig> response = service.getRecommendedApp().execute();

            // Any failure, including a non-2xx status, is posted as RecommendedAppAPIError.
            checkForErrors(response);

            AppBig appBig = response.body();

            BusProvider.getInstance().post(new OttoEvents.RecommendedAppReadyEvent(appBig));

        } catch (Exception e) {
            BusProvider.getInstance().post(new OttoEvents.RecommendedAppAPIError());
        }
    }
}
