/*
 * A Retrofit service for the console. Each call posts the given map as form fields, register to
 * /api/register and update to /api/update, and returns a ConsoleResponse.
 */
package com.pelrivo.breakingpush.console;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Registers the device and posts configuration and channel updates, form-encoded.
 */
public interface ConsoleInterface {
    @FormUrlEncoded
    @POST("/api/register")
    Call<ConsoleResponse> register(
            @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/update")
    Call<ConsoleResponse> update(
            @FieldMap Map<String, String> fields);
}
