/*
 * Loads one chart of apps for a category. start stores the category id and chart type as int
 * extras, and handleRequest fetches /topcharts/US/{categoryId}/{appsType}. It then posts a ready
 * or error event picked by the chart type. The success path and the failure path branch on the
 * same type values, so each type has one matching pair of events.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.AppSmall;
import app.download.model.ResponseList;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class GetCategoryAppsHandler extends RestRequestHandler {

    public static final String ACTION_GET_CATEGORTY_APPS = "action.GET_CATEGORTY_APPS";

    static final String EXTRA_CATEGORY_ID = "extra.EXTRA_CATEGORY_ID";

    static final String EXTRA_APPS_TYPE = "extra.EXTRA_APPS_TYPE";

    public static void start(Context context, int categoryId, int appsType) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_CATEGORTY_APPS);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_APPS_TYPE, appsType);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent)
            throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        // Read before the try so the catch can pick the error event; a missing extra defaults to
        // 0, the top free type.
        int appsType = intent.getIntExtra(EXTRA_APPS_TYPE, 0);

        try {

            // A missing category id becomes 0 in the request path.
            int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);

            Response<ResponseList<AppSmall>> response =
                    service.getCategoryApps(categoryId, appsType).execute();

            checkForErrors(response);

            List<AppSmall> categoryAppsResponse = response.body().getData();

            // apps type: 0 top free, 2 top grossing, 3 top new
            switch (appsType) {

                // For example, start(context, 7, 2) requests /topcharts/US/7/2, and the reply
                // reaches case 2 and posts CategoryTopGrossingAppsReadyEvent.
                case 0:

                    // Only the top free event carries the category id alongside the list.
                    BusProvider.getInstance()
                            .post(new OttoEvents
                                    .CategoryTopFreeAppsReadyEvent(categoryAppsResponse, categoryId));

                    break;

                case 2:
                    BusProvider.getInstance()
                            .post(new OttoEvents
                                    .CategoryTopGrossingAppsReadyEvent(categoryAppsResponse));
                    break;

                case 3:
                    BusProvider.getInstance()
                            .post(new OttoEvents
                                    .CategoryTopNewAppsReadyEvent(categoryAppsResponse));
                    break;
            }

        } catch (Exception e) {

            // A type outside 0, 2 and 3, such as 1, matches no case here or in the switch above,
            // so it posts nothing on success or on failure.
            switch (appsType) {

                case 0:
                    BusProvider.getInstance().
                            post(new OttoEvents.CategoryTopFreeAppsAPIError());
                    break;
                case 2:
                    BusProvider.getInstance().
                            post(new OttoEvents.CategoryTopGrossingAppsAPIError());
                    break;
                case 3:
                    BusProvider.getInstance().
                            post(new OttoEvents.CategoryTopNewAppsAPIError());
                    break;
            }
        }
    }
}
