/*
 * Sends Firebase Analytics events for user actions: searches, plays, stops, downloads, bookmarks,
 * related-movie taps and category interactions. Each method builds a fresh Bundle and logs one
 * event. The movie-based methods name the movie by movie.getEnname().getValue(), so they need a
 * movie whose getEnname() is not null.
 */
package ir.elvaren.elvaren.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ir.elvaren.elvaren.models.Post;

public class FirebaseUtils {

    public static void logSearch(FirebaseAnalytics mFirebaseAnalytics, String contentSearch) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, contentSearch);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    public static void logDownload(FirebaseAnalytics mFirebaseAnalytics, Post movie) {
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", movie.getEnname().getValue());
        mFirebaseAnalytics.logEvent("movie_downloaded", bundle);
    }

    public static void logRelated(FirebaseAnalytics mFirebaseAnalytics, Post movie) {
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", movie.getEnname().getValue());
        mFirebaseAnalytics.logEvent("related_clicked", bundle);
    }

    public static void logStopped(FirebaseAnalytics mFirebaseAnalytics, Post movie, int time) {
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", movie.getEnname().getValue());
        // Milliseconds become whole minutes by integer division, so 150000 ms is logged as 2.
        bundle.putInt("time_in_minutes", time / (60 * 1000));
        mFirebaseAnalytics.logEvent("stopped_a_movie", bundle);
    }

    public static void logPlayed(FirebaseAnalytics mFirebaseAnalytics, Post movie) {
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", movie.getEnname().getValue());
        // The checks stop at the first null, so a movie without tags counts as not dubbed; the tag
        // text searched for is the same one getDubbedEndPoint queries.
        boolean dubbed = movie.getTags() != null && movie.getTags().getValue() != null && movie.getTags().getValue().contains("دوبله");
        // Logged as an int, 1 or 0, rather than a boolean.
        bundle.putInt("is_dubbed", dubbed ? 1 : 0);
        mFirebaseAnalytics.logEvent("played_a_movie", bundle);
    }

    public static void logCategoryClicked(FirebaseAnalytics mFirebaseAnalytics, String currentFragment) {
        Bundle bundle = new Bundle();
        // The fragment string itself is the event name, sent with no parameters.
        mFirebaseAnalytics.logEvent(currentFragment, bundle);
    }

    public static void logBookmarked(FirebaseAnalytics mFirebaseAnalytics, Post movie) {
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", movie.getEnname().getValue());
        mFirebaseAnalytics.logEvent("bookmarked_a_movie", bundle);
    }

    public static void logClickedOnMore(FirebaseAnalytics mFirebaseAnalytics, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("category_name", categoryName);
        mFirebaseAnalytics.logEvent("clicked_on_more", bundle);
    }

    public static void logScrolledCategory(FirebaseAnalytics mFirebaseAnalytics, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("category_name", categoryName);
        mFirebaseAnalytics.logEvent("scrolled_on_category", bundle);
    }
}
