/*
 * Loads game categories. It follows the same flow as GetCategoriesHandler but calls the /games
 * endpoint and posts its own GamesCategoriesReadyEvent and GamesCategoriesAPIError, so subscribers
 * can tell the two lists apart.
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

public class GetGamesCategoriesHandler extends RestRequestHandler {

    public static final String ACTION_GET_GAMES_CATEGORIES = "action.ACTION_GET_GAMES_CATEGORIES";

    public static void start(Context context) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_GAMES_CATEGORIES);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent)
            throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        try {

            Response<CategoriesResponse> response =
                    service.getGamesCategories().execute();

            // checkForErrors throws for a non-2xx status, and the catch turns that, like any other
            // exception in the try, into GamesCategoriesAPIError.
            checkForErrors(response);

            // The CategoriesResponse is posted as received, with no unwrapping.
            CategoriesResponse categoriesResponse = response.body();

            BusProvider.getInstance().post(new OttoEvents.GamesCategoriesReadyEvent(categoriesResponse));

        } catch (Exception e) {

            BusProvider.getInstance().post(new OttoEvents.GamesCategoriesAPIError());
        }
    }
}
