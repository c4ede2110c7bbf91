/*
 * Loads the main-page top charts. handleRequest fetches /topcharts/US/Main, takes the data list
 * from the ResponseList wrapper and posts it as TopChartsCategoriesReady. Any failure in the try
 * posts TopChartsAPIError instead.
 */
package app.download.rest.resthandlers;

import android.content.Context;
import android.content.Intent;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.model.ResponseList;
import app.download.model.TopChartsCategory;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.RestIntentService;
import app.download.rest.RetrofitError;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class GetMainPageCategoriesHandler extends RestRequestHandler {

    public static final String ACTION_GET_MAIN_PAGE_CATEGORIES = "action.GET_MAIN_PAGE_CATEGORIES";

    /**
     * The intent carries no extras; the action alone selects this handler in RestIntentService.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_GET_MAIN_PAGE_CATEGORIES);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent)
            throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        try {

            Response<ResponseList<TopChartsCategory>> response =
                    service.getTopMainCharts().execute();

            checkForErrors(response);

            // If a successful response has no body, an exception is thrown here and reported as
            // TopChartsAPIError.
            List<TopChartsCategory> topChartsCategoriesResponse = response.body().getData();

            BusProvider.getInstance().post(new OttoEvents.TopChartsCategoriesReady(topChartsCategoriesResponse));

        } catch (Exception e) {

            BusProvider.getInstance().post(new OttoEvents.TopChartsAPIError());
        }
    }
}
