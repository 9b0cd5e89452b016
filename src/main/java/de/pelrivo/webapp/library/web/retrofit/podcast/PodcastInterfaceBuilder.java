/*
 * Builds a Retrofit client for SubscribingPodcastInterface. Its base URL is the console_url string
 * resource filled in with the console name, and Gson turns JSON replies into objects.
 */
package de.pelrivo.webapp.library.web.retrofit.podcast;

import android.content.Context;

import com.pelrivo.breakingpush.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PodcastInterfaceBuilder {

    public static SubscribingPodcastInterface buildSubscribingPodcastInterface(Context context, String consoleName) {

        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.console_url, consoleName))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(SubscribingPodcastInterface.class);
    }
}
