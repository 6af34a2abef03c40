/*
 * Retrofit endpoint that fetches one Listing, with each call supplying the full request URL.
 */
package ir.elvaren.elvaren;

import ir.elvaren.elvaren.models.Listing;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ElvarenAPI {
    @GET
    Call<Listing> getListing(@Url String url);
}
