package com.pelrivo.breakingpush.console;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Posts a channel update (chn, as, dk) form-encoded to the same endpoint as ConsoleInterface.update.
 */
public interface ConsoleChannelUpdateInterface {
    /**
     * The path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * in the base URL.
     */
    @FormUrlEncoded
    @POST("/api/update")
    Call<ConsoleResponse> update(
            @FieldMap Map<String, String> fields);
}
