/*
 * Builds one shared Retrofit service for every Airable call. The constructor picks a base URL from
 * the device type or a system property, stacks the OkHttp interceptors, adds a Gson converter and
 * exposes the generated AirableApi as the service field. Callers go through getInstance, which
 * creates the client lazily under a class lock, and then use service directly.
 */
package com.quavorio.musiclife.airable.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.quavorio.musiclife.airable.request.AirableApi;
import com.quavorio.musiclife.cling.ClingConfig;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

public class AirableApiClient {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees the fully built service.
     */
    public static volatile AirableApiClient instance;
    public AirableApi service;

    private AirableApiClient() {
        String baseURL = "https://YOUR_AIRABLE_ID_2.airable.io/";
        // device type 3 uses its own Airable host
        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            baseURL = "https://YOUR_AIRABLE_ID_1.airable.io/";
        }
        // "airable.base_url" (system property) points the client at another server, e.g. the stand-in
        baseURL = System.getProperty("airable.base_url", baseURL);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order added, so the logger sees each request before
        // the two headers are added. The connect, read and write timeouts are each 120000 ms, that
        // is two minutes.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(createHeaderInterceptor())
                .addInterceptor(new PassThroughInterceptor())
                .connectTimeout(120000, TimeUnit.MILLISECONDS)
                .readTimeout(120000, TimeUnit.MILLISECONDS)
                .writeTimeout(120000, TimeUnit.MILLISECONDS)
                .build();

        // Listing modifiers replaces Gson's default exclusions, so final fields are skipped along
        // with transient and static ones. Lenient mode accepts slightly malformed JSON.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL,
                        Modifier.TRANSIENT,
                        Modifier.STATIC)
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();


        service = retrofit.create(AirableApi.class);
    }

    private Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder authenticatedRequest = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .addHeader("Accept", "application/json");
                return chain.proceed(authenticatedRequest.build());
            }
        };
    }

    private class PassThroughInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request);
        }
    }


    public static AirableApiClient getInstance() {
        if (AirableApiClient.instance == null) {
            synchronized (AirableApiClient.class) {
                if (AirableApiClient.instance == null) {
                    AirableApiClient.instance = new AirableApiClient();
                }
            }
        }
        return AirableApiClient.instance;
    }
}
