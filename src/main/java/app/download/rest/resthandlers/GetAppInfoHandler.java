/*
 * Fetches full details for one package. start queues an intent carrying the package name to
 * RestIntentService. handleRequest then runs on that service's background thread, calls getAppInfo
 * with the device SDK level, and posts AppInfoReadyEvent with the body or AppInfoAPIError.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.AppBig;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;

import retrofit2.Response;

public class GetAppInfoHandler extends RestRequestHandler {

    public static final String ACTION_GET_APP_INFO = "action.GET_APP_INFO";

    static final String EXTRA_PACKAGE_NAME = "extra.PACKAGE_NAME";

    public static void start(Context context, String packageName) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_APP_INFO);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent)
            throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);

        try {

            // execute() blocks until the response arrives. If the package name is null, Retrofit
            // rejects the path value, and the catch below handles it.
            Response<AppBig> response =
                    service.getAppInfo(packageName, Build.VERSION.SDK_INT).execute();

            checkForErrors(response);

            AppBig appBig = response.body();

            BusProvider.getInstance().post(new OttoEvents.AppInfoReadyEvent(appBig));

        } catch (Exception e) {

            // Network, parsing and non-2xx failures all end here, and the package name is attached
            // so a subscriber can tell which lookup failed.
            BusProvider.getInstance().post(new OttoEvents.AppInfoAPIError(packageName));
        }
    }
}
