/*
 * Runs a paged app search. start stores the query and page as extras, and handleRequest sends them
 * as the q and page query parameters. It posts SearchResultsReadyEvent with the results, query and
 * page, or SearchResultsAPIError and prints the stack trace.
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

public class PerformSearchHandler extends RestRequestHandler {

    public static final String ACTION_PERFORM_SEARCH = "action.PERFORM_SEARCH";

    static final String EXTRA_SEARCH_QUERY = "extra.EXTRA_SEARCH_QUERY";

    static final String EXTRA_PAGE = "extra.PAGE";

    public static void start(Context context, String searchQuery, int page) {
        Intent intent = new Intent(context, RestIntentService.class);
        intent.setAction(ACTION_PERFORM_SEARCH);
        intent.putExtra(EXTRA_SEARCH_QUERY, searchQuery);
        intent.putExtra(EXTRA_PAGE, page);
        context.startService(intent);
    }

    @Override
    public void handleRequest(Context context, Intent intent)
            throws IOException, RetrofitError {

        APIService service = RestHelper.getAPIService();

        String searchQuery = intent.getStringExtra(EXTRA_SEARCH_QUERY);

        // A missing page extra defaults to 0.
        int page = intent.getIntExtra(EXTRA_PAGE,0);


        try {

            // Retrofit skips a null query value, so a missing search query sends the request
            // without q.
            Response<ResponseList<AppSmall>> response = service.performSearch(searchQuery,page).execute();

            checkForErrors(response);

            List<AppSmall> searchResults = response.body().getData();

            // The query and page travel with the results so a subscriber can tell which request,
            // and which page of it, they answer; start(context, "chess", 2) yields an event
            // carrying "chess" and 2.
            BusProvider.getInstance().post(new OttoEvents.SearchResultsReadyEvent(searchResults, searchQuery, page));

        } catch (Exception e) {

            BusProvider.getInstance().post(new OttoEvents.SearchResultsAPIError());
            e.printStackTrace();
        }
    }
}
