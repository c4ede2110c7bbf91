/*
 * Serves as the single entry point for every REST action. A handler's start method sends an intent
 * here, the intent's action picks a handler from a static map, and that handler runs the request
 * and posts results on the bus. Each intent runs on its own new thread, so requests run at the
 * same time instead of queuing on the IntentService worker. Failures that escape a handler are
 * logged and reported as a generic APIErrorEvent.
 */
package app.download.rest;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import app.download.events.BusProvider;
import app.download.events.OttoEvents;
import app.download.rest.resthandlers.GetAppInfoHandler;
import app.download.rest.resthandlers.GetAppsUpdatesHandler;
import app.download.rest.resthandlers.GetCategoriesHandler;
import app.download.rest.resthandlers.GetCategoryAppsHandler;
import app.download.rest.resthandlers.GetGamesCategoriesHandler;
import app.download.rest.resthandlers.GetMainPageCategoriesHandler;
import app.download.rest.resthandlers.GetRecommendedAppHandler;
import app.download.rest.resthandlers.GetSuggestedAppsHandler;
import app.download.rest.resthandlers.PerformSearchHandler;
import app.download.rest.resthandlers.RestRequestHandler;
import app.download.rest.resthandlers.VersionCheckHandler;

import java.util.Map;

import timber.log.Timber;

public class RestIntentService extends IntentService {

    /**
     * Holds one handler instance per action, shared by all requests with that action. Keys are the
     * ACTION constants the handlers set on their intents, so a new handler needs both a constant
     * and an entry here.
     */
    private static Map<String, RestRequestHandler> mHandlersMap = new ArrayMap<String, RestRequestHandler>() {{
        put(GetMainPageCategoriesHandler.ACTION_GET_MAIN_PAGE_CATEGORIES, new GetMainPageCategoriesHandler());
        put(GetAppInfoHandler.ACTION_GET_APP_INFO, new GetAppInfoHandler());
        put(GetCategoriesHandler.ACTION_GET_CATEGORIES, new GetCategoriesHandler());
        put(GetCategoryAppsHandler.ACTION_GET_CATEGORTY_APPS, new GetCategoryAppsHandler());
        put(PerformSearchHandler.ACTION_PERFORM_SEARCH, new PerformSearchHandler());
        put(GetGamesCategoriesHandler.ACTION_GET_GAMES_CATEGORIES, new GetGamesCategoriesHandler());
        put(GetAppsUpdatesHandler.ACTION_GET_APPS_UPDATES, new GetAppsUpdatesHandler());
        put(VersionCheckHandler.ACTION_VERSION_CHECK, new VersionCheckHandler());
        put(GetRecommendedAppHandler.ACTION_GET_RECOMMENDED_APP, new GetRecommendedAppHandler());
        put(GetSuggestedAppsHandler.ACTION_GET_SUGGESTED_APPS, new GetSuggestedAppsHandler());
    }};

    public RestIntentService() {
        // IntentService uses this name for its worker thread.
        super(RestIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            // onHandleIntent returns as soon as this thread starts, so the IntentService may stop
            // itself while the request is still running.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    RestRequestHandler handler = mHandlersMap.get(intent.getAction());

                    // An unmapped action throws here, before the try, so it is not turned into an
                    // APIErrorEvent.
                    if (handler == null) {
                        throw new UnsupportedOperationException();
                    }

                    // Handlers that catch their own failures leave these branches only the errors
                    // that escape them, such as one raised before their try block.
                    try {

                        handler.handleRequest(RestIntentService.this, intent);

                    } catch (RetrofitError error) {

                        handleError(error, intent);

                    } catch (Exception e) {

                        // Other exceptions are wrapped with code -1 so that both paths share
                        // handleError.
                        handleError(new RetrofitError(e.getMessage(), -1), intent);
                    }
                }
            }).start();
        }
    }

    private void handleError(RetrofitError retrofitError, Intent intent) {
        Timber.e("Action: %s Message: %s", intent.getAction(), retrofitError.getMessage());
        BusProvider.getInstance().post(new OttoEvents.APIErrorEvent());
    }
}
