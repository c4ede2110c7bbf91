/*
 * Builds the Retrofit implementation of APIService from a shared base URL, a Gson converter and an
 * OkHttp client with 20-second connect, read and write timeouts.
 */
package app.download.rest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestHelper {

    /**
     * The system property app.download.catalog.url, when set, points the app at another catalog.
     */
    public static final String API_BASE_URL = System.getProperty("app.download.catalog.url", "https://api.catalog-host.example");

    /**
     * Retrofit's baseUrl rejects a URL that does not end in a slash, so one is appended to the
     * configured host.
     */
    public static final String API_BASE_URL_RETROFIT = API_BASE_URL + "/";

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS);

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL_RETROFIT)
                    .addConverterFactory(GsonConverterFactory.create());

    public static APIService getAPIService() {

        // Each call builds a new OkHttpClient and Retrofit instance from the shared static
        // builders.
        Retrofit retrofit = builder.client(httpClient.build()).build();
        return retrofit.create(APIService.class);
    }

}
