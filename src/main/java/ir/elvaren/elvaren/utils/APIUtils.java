/*
 * Builds the Retrofit client for the catalogue API and the query URLs for its listing pages, and
 * checks whether a network connection is up. getService creates the client once, lazily, with
 * 20-second timeouts and an HTTP cache in the given directory, and returns that same instance on
 * later calls, so their cacheFile argument has no effect. Each endpoint URL is the base URL, then
 * "?api&type=listing&", one filter and "&pagenum=" with the page number. cinematic and cached are
 * public static slots for listings shared with other code.
 */
package ir.elvaren.elvaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import ir.elvaren.elvaren.ElvarenAPI;
import ir.elvaren.elvaren.models.Listing;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIUtils {

    private static ElvarenAPI service;

    public static Listing cinematic;
    /**
     * Twelve slots, each null until some code assigns it.
     */
    public static Listing[] cached = new Listing[12];

    public static boolean checkNetworkAvailability(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static ElvarenAPI getService(File cacheFile) {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .cache(new Cache(cacheFile, 10 * 1024 * 1024))
                    .build();

            Retrofit retrofit = new Retrofit.Builder().
                    baseUrl(getBaseUrl()).
                    client(client).
                    addConverterFactory(GsonConverterFactory.create()).
                    build();
            service = retrofit.create(ElvarenAPI.class);
        }
        return service;
    }

    /**
     * The catalogue's address: the system property "elvaren.api", by default the live server.
     */
    private static String getBaseUrl() {
        // Read again on every call, so changing the property after the client is built alters the
        // endpoint strings but not the Retrofit base URL.
        return System.getProperty("elvaren.api", "http://beta.catalog.example/");
    }

    private static String getEndPoint() {
        return getBaseUrl() + "?api&";
    }

    private static String putInTheMiddle(String input, int pageNumber) {
        // For input "company=X" and page 2 this gives the base URL plus
        // "?api&type=listing&company=X&pagenum=2".
        return getEndPoint() + "type=listing&" + input + "&pagenum=" + pageNumber;
    }

    public static String getTagEndPoint(String tagName, int pageNumber) {
        // The tag name is inserted as given, without the percent-encoding that getSearchEndPoint
        // applies.
        return putInTheMiddle("tag=" + tagName, pageNumber);
    }

    public static String getListingEndPoint(int pageNumber) {
        // The same URL shape as putInTheMiddle but with no filter parameter.
        return getEndPoint() + "type=listing&pagenum=" + pageNumber;
    }

    public static String getDubbedEndPoint(int pageNumber) {
        return getTagEndPoint("دوبله", pageNumber);
    }

    public static String getBoxOfficeEndPoint(int pageNumber) {
        // The space in the value is already written as %20.
        return putInTheMiddle("boxoffice=top%20selling", pageNumber);
    }

    public static String getCompanyEndPoint(String companyEnglishName, int pageNumber) {
        return putInTheMiddle("company=" + companyEnglishName, pageNumber);
    }

    public static String getShortEndPoint(int pageNumber) {
        return getTagEndPoint("کوتاه", pageNumber);
    }

    public static String getAgeEndPoint(String rate, int pageNumber) {
        return putInTheMiddle("age=" + rate, pageNumber);
    }

    public static String getFeaturedEndPoint(int pagenumber) {
        // A bare parameter with no "=" value acts as a flag.
        return putInTheMiddle("featured_posts", pagenumber);
    }

    public static String getSearchEndPoint(String query, int pagenumber) {
        // Uri.encode percent-encodes the query so spaces, "&" or "=" in it cannot split or add
        // parameters.
        return putInTheMiddle("search=" + Uri.encode(query), pagenumber);
    }

    public static String getOscarEndPoint(int pagenumber) {
        return putInTheMiddle("awards=نامزد%20اسکار", pagenumber);
    }


}
