/*
 * Sends the installed-app list to the suggestion endpoint and posts the single TopChartsCategory
 * it returns as SuggestedAppsReadyEvent. Unlike the other handlers here, a failure posts no event:
 * the catch only prints the stack trace.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.AppInstalled;
import app.download.model.AppInstalledListWrapper;
import app.download.model.TopChartsCategory;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class GetSuggestedAppsHandler extends RestRequestHandler {

    public static final String ACTION_GET_SUGGESTED_APPS = "action.ACTION_GET_SUGGESTED_APPS";

    /**
     * This key string is the same as in GetAppsUpdatesHandler; the intents differ by action, so
     * they do not clash.
     */
    static final String EXTRA_APPS = "extra.APPS";

    public static void start(Context context, ArrayList<AppInstalled> installedApps) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_SUGGESTED_APPS);
        intent.putParcelableArrayListExtra(EXTRA_APPS, installedApps);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent) throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        // A missing extra yields null, which is wrapped as is.
        ArrayList<AppInstalled> installedApps = intent.getParcelableArrayListExtra(EXTRA_APPS);

        try {

            Response<TopChartsCategory> response =
                    service.getSuggestedApps(
                            new AppInstalledListWrapper(installedApps))
                            .execute();

            // A non-2xx status throws here and ends in the catch below, which posts nothing, so
            // subscribers waiting for a result get no event.
            checkForErrors(response);

            TopChartsCategory suggestedAppsResponse = response.body();

            BusProvider.getInstance().post(new OttoEvents.SuggestedAppsReadyEvent(suggestedAppsResponse));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
