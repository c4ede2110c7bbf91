/*
 * Sends the installed-app list to the updates endpoint. start packs the list of AppInstalled as a
 * parcelable extra, and handleRequest wraps it in AppInstalledListWrapper, posts it with the
 * device SDK level and publishes the list from the reply. Success posts AppsUpdatesReadyEvent; any
 * failure inside the try posts AppsUpdatesAPIError.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.AppInstalled;
import app.download.model.AppInstalledListWrapper;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class GetAppsUpdatesHandler extends RestRequestHandler {

    public static final String ACTION_GET_APPS_UPDATES = "action.ACTION_GET_APPS_UPDATES";

    /**
     * This key string is the same as GetSuggestedAppsHandler.EXTRA_APPS; each intent carries one
     * action, so they do not clash.
     */
    static final String EXTRA_APPS = "extra.APPS";

    public static void start(Context context, ArrayList<AppInstalled> installedApps) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_APPS_UPDATES);
        intent.putParcelableArrayListExtra(EXTRA_APPS, installedApps);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent) throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        // Read outside the try; a missing extra yields null, which is passed into the wrapper as
        // is.
        ArrayList<AppInstalled> installedApps = intent.getParcelableArrayListExtra(EXTRA_APPS);

        try {

            Response<AppInstalledListWrapper> response =
                    service.getAppsUpdates(
                            new AppInstalledListWrapper(installedApps),
                            Build.VERSION.SDK_INT)
                            .execute();

            checkForErrors(response);

            // If a successful response has no body, a NullPointerException is thrown here and the
            // catch reports it as AppsUpdatesAPIError.
            List<AppInstalled> updates = response.body().getData();

            BusProvider.getInstance().post(new OttoEvents.AppsUpdatesReadyEvent(updates));

        } catch (Exception e) {

            BusProvider.getInstance().post(new OttoEvents.AppsUpdatesAPIError());
        }
    }

}
