/*
 * Declares the Retrofit call that posts push-state fields form-encoded to /api/pushState and
 * returns a ConsoleResponse.
 */
package com.pelrivo.breakingpush.console;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@SuppressWarnings("unused")
public interface ConsolePushStateInterface {
    @FormUrlEncoded
    @POST("/api/pushState")
    Call<ConsoleResponse> pushState(
            @FieldMap Map<String, String> fields);

}
