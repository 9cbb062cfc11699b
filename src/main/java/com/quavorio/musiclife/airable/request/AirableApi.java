/*
 * A Retrofit interface. getMusicServices requests the client's base URL ("./") with device,
 * language, model and version as query parameters. The other calls take a full URL through @Url,
 * which replaces the base URL. login posts its credentials as a JSON body. Each call returns a
 * Call that runs only when enqueued or executed.
 */
package com.quavorio.musiclife.airable.request;

import com.google.gson.JsonObject;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.bean.AirableRadioModel;
import com.quavorio.musiclife.airable.bean.AvatarSearchResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Airable web API. Every page after the root is fetched by the full URL the previous page gave.
 */
public interface AirableApi {

    @GET("./")
    Call<AirableMusicService> getMusicServices(@Query("device") String device, @Query("language") String language,
                                               @Query("model") String model, @Query("version") String version);

    @GET
    Call<AirableMusicService> getService(@Url String url);

    @GET
    Call<AvatarSearchResult> getAvatarService(@Url String url);

    @GET
    Call<AirableRadioModel> getRadio(@Url String url);

    @POST
    Call<AirableMusicService> login(@Url String url, @Body JsonObject credentials);
}
