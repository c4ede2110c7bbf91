/*
 * Nested static classes that act as event payloads: download state changes and progress, package
 * install and uninstall, and results of REST calls for charts, categories, app info, updates,
 * search and version checks. Each ready event keeps the list or object passed to its constructor,
 * uncopied, and exposes it through getters only. Most error types extend the empty APIErrorEvent,
 * so code typed to that base accepts them all. Only AppInfoAPIError carries data, and the older
 * APIErrorEventOld keeps the RetrofitError itself.
 */
package app.download.events;

import app.download.downloadmanager.model.Download;
import app.download.downloadmanager.state.StatusState;
import app.download.model.AppBig;
import app.download.model.AppInstalled;
import app.download.model.AppSmall;
import app.download.model.CategoriesResponse;
import app.download.model.TopChartsCategory;
import app.download.model.VersionCheckResponse;
import app.download.rest.RetrofitError;

import java.util.List;

public class OttoEvents {


    /**
     * Pairs a download id with the state object it moved to. The id is final, and the state has no
     * setter, so both stay fixed after construction.
     */
    public static class DownloadEvent {
        private final long id;
        private StatusState mStatusState;

        public long getId() {
            return id;
        }

        public DownloadEvent(long id, StatusState mStatusState) {
            this.id = id;
            this.mStatusState = mStatusState;
        }


        public StatusState getStatusState() {
            return mStatusState;
        }


    }

    /**
     * Carries a Download by reference, with no copy, so later changes to that object are visible
     * to anyone holding the event.
     */
    public static class DownloadInProgress {
        private final Download download;

        public DownloadInProgress(Download download) {
            this.download = download;
        }

        public Download getDownload() {
            return download;
        }
    }

    /**
     * Names only a package; receivers must look up any other app data themselves.
     */
    public static class UnInstalledApkEvent {

        private String packageName;

        public UnInstalledApkEvent(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * Same shape as the uninstall event; the two are told apart only by class.
     */
    public static class InstalledAPKEvent {

        private String packageName;

        public InstalledAPKEvent(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * Keeps the RetrofitError itself, unlike the APIErrorEvent subclasses, which carry no cause.
     */
    public static class APIErrorEventOld {
        private RetrofitError error;

        public APIErrorEventOld(RetrofitError error) {
            this.error = error;
        }

        public RetrofitError getError() {
            return error;
        }
    }

    /**
     * Empty base for error events. Code typed to it accepts every subclass below, and the subclass
     * shows which request failed.
     */
    public static class APIErrorEvent {
    }

    //START top charts events
    public static class TopChartsAPIError extends APIErrorEvent {
    }

    /**
     * Holds the category list as passed in; nothing checks it for null or empty.
     */
    public static class TopChartsCategoriesReady {

        private List<TopChartsCategory> categories;

        public TopChartsCategoriesReady(List<TopChartsCategory> categories) {
            this.categories = categories;
        }

        public List<TopChartsCategory> getCategories() {
            return categories;
        }
    }
    //END top charts events

    public static class AppInfoAPIError extends APIErrorEvent {

        /**
         * The only error event with data: the package whose info request failed, so receivers can
         * match it to their own request.
         */
        private String packageName;

        public AppInfoAPIError(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    //START apps updates events
    public static class AppsUpdatesAPIError extends APIErrorEvent {
    }

    /**
     * Carries the installed-app list, stored without a copy.
     */
    public static class AppsUpdatesReadyEvent {

        private List<AppInstalled> updates;

        public AppsUpdatesReadyEvent(List<AppInstalled> updates) {
            this.updates = updates;
        }

        public List<AppInstalled> getUpdates() {
            return updates;
        }
    }
    //END apps updates events

    public static class AppInfoReadyEvent {

        private AppBig appBig;

        public AppInfoReadyEvent(AppBig appBig) {
            this.appBig = appBig;
        }

        public AppBig getAppBig() {
            return appBig;
        }
    }

    public static class RecommendedAppAPIError extends APIErrorEvent {
    }

    /**
     * Same payload type as AppInfoReadyEvent; only the class separates a recommended app from a
     * requested app's details.
     */
    public static class RecommendedAppReadyEvent {

        private AppBig appBig;

        public RecommendedAppReadyEvent(AppBig appBig) {
            this.appBig = appBig;
        }

        public AppBig getAppBig() {
            return appBig;
        }
    }

    //START Categories events
    public static class CategoriesAPIError extends APIErrorEvent {
    }

    public static class GamesCategoriesAPIError extends APIErrorEvent {
    }

    /**
     * Shares CategoriesResponse with CategoriesReadyEvent; the class tells the games set from the
     * general set.
     */
    public static class GamesCategoriesReadyEvent {

        private CategoriesResponse categoriesResponse;

        public GamesCategoriesReadyEvent(CategoriesResponse categoriesResponse) {
            this.categoriesResponse = categoriesResponse;
        }

        public CategoriesResponse getCategoriesResponse() {
            return categoriesResponse;
        }
    }

    public static class CategoriesReadyEvent {

        private CategoriesResponse categoriesResponse;

        public CategoriesReadyEvent(CategoriesResponse categoriesResponse) {
            this.categoriesResponse = categoriesResponse;
        }

        public CategoriesResponse getCategoriesResponse() {
            return categoriesResponse;
        }
    }
    //END Categories events

    //START top free apps/top grossing events/top new free
    public static class CategoryTopFreeAppsAPIError extends APIErrorEvent {
    }

    public static class CategoryTopGrossingAppsAPIError extends APIErrorEvent {
    }

    public static class CategoryTopNewAppsAPIError extends APIErrorEvent {
    }


    /**
     * Unlike the grossing and new-app events, this one also carries an int category, so a receiver
     * can check which category the list answers.
     */
    public static class CategoryTopFreeAppsReadyEvent {
        private List<AppSmall> apps;
        private int category;

        public CategoryTopFreeAppsReadyEvent(List<AppSmall> apps, int category) {
            this.apps = apps;
            this.category = category;
        }

        public List<AppSmall> getApps() {
            return apps;
        }

        public int getCategory() {
            return category;
        }
    }

    public static class CategoryTopGrossingAppsReadyEvent {
        private List<AppSmall> apps;

        public CategoryTopGrossingAppsReadyEvent(List<AppSmall> apps) {
            this.apps = apps;
        }

        public List<AppSmall> getApps() {
            return apps;
        }

    }


    public static class CategoryTopNewAppsReadyEvent {
        private List<AppSmall> apps;

        public CategoryTopNewAppsReadyEvent(List<AppSmall> apps) {
            this.apps = apps;
        }

        public List<AppSmall> getApps() {
            return apps;
        }

    }


    //END top free apps/top grossing events/top new free

    public static class SuggestedAppsReadyEvent {

        /**
         * Stored under a different name than the constructor parameter and read back through
         * getResponse.
         */
        private TopChartsCategory suggestedApps;

        public SuggestedAppsReadyEvent(TopChartsCategory suggestionList) {
            this.suggestedApps = suggestionList;
        }



        public TopChartsCategory getResponse() {
            return suggestedApps;
        }
    }

    // START Search Events
    public static class SearchSuggestionsReadyEvent {

        /**
         * Package-private with no final, so code in this package can replace the list after
         * construction.
         */
        List<String> suggestions;

        public SearchSuggestionsReadyEvent(List<String> suggestions) {
            this.suggestions = suggestions;
        }

        public List<String> getSuggestions() {
            return suggestions;
        }
    }

    public static class SearchResultsAPIError extends APIErrorEvent {
    }

    /**
     * Query and page travel with the results, so a receiver can match each batch to the request
     * that produced it, for example page 2 of a given query.
     */
    public static class SearchResultsReadyEvent {

        List<AppSmall> searchResults;
        private String query;
        private int page;

        public SearchResultsReadyEvent(List<AppSmall> searchResults, String query, int page) {
            this.searchResults = searchResults;
            this.query = query;
            this.page = page;
        }

        public List<AppSmall> getSearchResults() {
            return searchResults;
        }

        public String getQuery() {
            return query;
        }

        public int getPage() {
            return page;
        }
    }


    public static class VersionCheckResultReadyEvent {

        /**
         * Package-private like the search lists, so code in this package can replace it after
         * construction.
         */
        VersionCheckResponse versionCheckResponse;

        public VersionCheckResultReadyEvent(VersionCheckResponse versionCheckResponse) {
            this.versionCheckResponse = versionCheckResponse;
        }

        public VersionCheckResponse getVersionCheckResponse() {
            return versionCheckResponse;
        }
    }

}
