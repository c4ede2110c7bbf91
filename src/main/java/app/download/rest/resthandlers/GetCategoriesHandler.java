/*
 * Loads the category list. start sends ACTION_GET_CATEGORIES to RestIntentService, and
 * handleRequest calls getCategories synchronously. It posts CategoriesReadyEvent with the whole
 * CategoriesResponse, or CategoriesAPIError on any failure in the try.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.CategoriesResponse;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;

import retrofit2.Response;

public class GetCategoriesHandler extends RestRequestHandler {

    public static final String ACTION_GET_CATEGORIES = "action.GET_CATEGORIES";

    public static void start(Context context) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_CATEGORIES);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent)
            throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        try {

            Response<CategoriesResponse> response =
                    service.getCategories().execute();

            // A non-2xx status throws RetrofitError here, so the catch reports it and no empty
            // result is posted.
            checkForErrors(response);

            // The body is posted as received, unlike the ResponseList endpoints, whose data list
            // is extracted first.
            CategoriesResponse categoriesResponse = response.body();

            BusProvider.getInstance().post(new OttoEvents.CategoriesReadyEvent(categoriesResponse));

        } catch (Exception e) {

            BusProvider.getInstance().post(new OttoEvents.CategoriesAPIError());
        }
    }
}
