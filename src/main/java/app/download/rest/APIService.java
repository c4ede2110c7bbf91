/*
 * Declares the catalog endpoints as a Retrofit interface. RestHelper builds an implementation of
 * it, and each handler calls one method and runs the returned Call synchronously with execute().
 * Values fill the braces in each route, and request bodies are serialized with Gson.
 */
package app.download.rest;

import app.download.model.AppBig;
import app.download.model.AppInstalledListWrapper;
import app.download.model.AppSmall;
import app.download.model.CategoriesResponse;
import app.download.model.ResponseList;
import app.download.model.SearchSuggestionsResponse;
import app.download.model.TopChartsCategory;
import app.download.model.VersionCheckResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {

    /**
     * Every route starts with a slash, so Retrofit resolves it against the host root and drops any
     * path in the base URL.
     */
    @GET("/topcharts/US/Main")
    Call<ResponseList<TopChartsCategory>> getTopMainCharts();

    /**
     * Handlers pass Build.VERSION.SDK_INT as sdkVersion, so the device's platform level travels as
     * a path segment.
     */
    @GET("/app/{packageName}/{sdkVersion}")
    Call<AppBig> getAppInfo(@Path("packageName") String packageName, @Path("sdkVersion") int sdkVersion);

    @GET("/categories")
    Call<CategoriesResponse> getCategories();

    @GET("/topcharts/US/{categoryId}/{appsType}")
    Call<ResponseList<AppSmall>> getCategoryApps(@Path("categoryId") int categoryId, @Path("appsType") int appsType);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null search query sends no
     * q.
     */
    @GET("/search")
    Call<ResponseList<AppSmall>> performSearch(@Query("q") String searchQuery,@Query("page")int page);

    @GET("/games")
    Call<CategoriesResponse> getGamesCategories();

    @POST("/myapps/{sdkVersion}")
    Call<AppInstalledListWrapper> getAppsUpdates(@Body AppInstalledListWrapper wrapper,@Path("sdkVersion") int sdkVersion);

    @GET("/version")
    Call<VersionCheckResponse> getVersionOnServer();

    /**
     * A POST with no request body.
     */
    @POST("/topApp")
    Call<AppBig> getRecommendedApp();

    @POST("/suggestApps")
    Call<TopChartsCategory> getSuggestedApps(@Body AppInstalledListWrapper wrapper);

    @GET("/search/suggest/{query}")
    Call<SearchSuggestionsResponse> getSearchSuggestions(@Path("query") String searchQuery);

}
