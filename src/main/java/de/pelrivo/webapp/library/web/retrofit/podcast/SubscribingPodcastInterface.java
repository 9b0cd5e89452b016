/*
 * Declares two form-encoded POST calls that subscribe or unsubscribe a podcast. Each call sends
 * every map entry as a form field and maps the JSON reply to SubscribingPodcastResponse.
 */
package de.pelrivo.webapp.library.web.retrofit.podcast;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SubscribingPodcastInterface {

    /**
     * The leading slash makes Retrofit resolve the path from the host root of the base URL.
     */
    @FormUrlEncoded
    @POST("/api/subscribePodcast")
    Call<SubscribingPodcastResponse> subscribePodcast(
            @FieldMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST("/api/unsubscribePodcast")
    Call<SubscribingPodcastResponse> unsubscribePodcast(
            @FieldMap Map<String, String> params
    );
}
