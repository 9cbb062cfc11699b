/*
 * Retrofit interface in which each method becomes a GET request with query parameters. Several
 * methods share an endpoint and differ only in name and return type, so the path argument decides
 * what is read or changed. Response parsing is left to the converter of the Retrofit instance.
 */
package com.quavorio.musiclife.network;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The HTTP API of the supported speakers: api/getData reads a value at a path, api/setData
 * activates a path or sets its value (the value is JSON that the caller has URL-encoded already),
 * api/getRows reads rows of a list.
 */
public interface ApiServices {

    /**
     * The three getData methods are the same request under different names; roles chooses which
     * fields come back.
     */
    @GET("api/getData")
    Call<List<ApiResponse>> getPlayerData(@Query("path") String path, @Query("roles") String roles);

    @GET("api/getData")
    Call<List<ApiResponse>> getAccessToken(@Query("path") String path, @Query("roles") String roles);

    @GET("api/getData")
    Call<List<ApiResponse>> getPlayTime(@Query("path") String path, @Query("roles") String roles);

    /**
     * Writes use a singular role parameter. With encoded = true Retrofit sends value exactly as
     * given, so an unescaped & or = in it would break the query string.
     */
    @GET("api/setData")
    Call<ResponseWrapper> sendControl(@Query("path") String path, @Query("role") String role,
                                      @Query(value = "value", encoded = true) String value);

    @GET("api/setData")
    Call<ResponseWrapper> postControl(@Query("path") String path, @Query("role") String role,
                                      @Query(value = "value", encoded = true) String value);

    @GET("api/setData")
    Call<ResponseWrapper> jumpControl(@Query("path") String path, @Query("role") String role,
                                      @Query(value = "value", encoded = true) String value);

    @GET("api/setData")
    Call<ResponseWrapper> seekControl(@Query("path") String path, @Query("role") String role,
                                      @Query(value = "value", encoded = true) String value);

    @GET("api/setData")
    Call<ResponseWrapper> removeItems(@Query("path") String path, @Query("role") String role,
                                      @Query(value = "value", encoded = true) String value);

    @GET("api/setData")
    Call<ResponseWrapper> clearPlaylist(@Query("path") String path, @Query("role") String role,
                                        @Query(value = "value", encoded = true) String value);

    /**
     * Same setData endpoint, but the body is parsed as a single ApiResponse instead of a
     * ResponseWrapper.
     */
    @GET("api/setData")
    Call<ApiResponse> setPlayMode(@Query("path") String path, @Query("role") String role,
                                  @Query(value = "value", encoded = true) String value);

    /**
     * from and to are sent as strings and bound the range of rows that is read.
     */
    @GET("api/getRows")
    Call<ApiResponse> getPlaylistItems(@Query("path") String path, @Query("roles") String roles,
                                       @Query("from") String from, @Query("to") String to);
}
