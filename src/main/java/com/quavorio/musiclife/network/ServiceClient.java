/*
 * Builds and holds the Retrofit ApiServices proxy for the speaker API. The constructor and
 * updateBaseUrl build the same OkHttp client, with full body logging, the JSON header interceptor,
 * a pass-through interceptor, two-minute timeouts and a lenient Gson converter. Both read
 * ApiConstants' base URL at that moment, so after the URL changes updateBaseUrl must be called to
 * rebuild the proxy. One instance is shared through a volatile static field, created on first
 * request under the class lock.
 */
package com.quavorio.musiclife.network;

import android.util.Log;

import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceClient {
    /**
     * volatile makes an instance set by one thread visible to reads from other threads, including
     * the unsynchronized first check in Companion.
     */
    private static volatile ServiceClient instance;
    public static final ServiceClient.Companion Companion = new ServiceClient.Companion();
    @Nullable
    private ApiServices apiServices;

    public static final void setInstance(@Nullable ServiceClient client) {
        instance = client;
    }

    @Nullable
    public static final synchronized ServiceClient getInstance() {
        // Synchronized on the class, so only one instance is ever created; it is made on the first
        // call, which means this never returns null despite the annotation.
        return instance != null ? instance : (instance = new ServiceClient());
    }

    private final Interceptor createHeaders() {
        return HeaderInterceptor.INSTANCE;
    }

    public final void updateBaseUrl() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // 120000 ms is two minutes for connect, read and write. Interceptors run in the order they
        // are added, so logging sees the request before the JSON headers are added.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).addInterceptor(this.createHeaders()).addInterceptor(new ServiceClient.ChainInterceptor()).connectTimeout(120000L, TimeUnit.MILLISECONDS).readTimeout(120000L, TimeUnit.MILLISECONDS).writeTimeout(120000L, TimeUnit.MILLISECONDS).build();
        Log.d("morgan", "AvatarRetrofit updateBaseURL base url=" + ApiConstants.INSTANCE.getBaseUrl());
        // Retrofit throws IllegalArgumentException for a base URL that is empty, is not http or
        // https, or lacks a trailing "/", so ApiConstants must hold a valid one before this runs.
        this.apiServices = new Retrofit.Builder().baseUrl(ApiConstants.INSTANCE.getBaseUrl()).client(client).addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create())).build().create(ApiServices.class);
    }

    private ServiceClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).addInterceptor(this.createHeaders()).addInterceptor(new ServiceClient.ChainInterceptor()).connectTimeout(120000L, TimeUnit.MILLISECONDS).readTimeout(120000L, TimeUnit.MILLISECONDS).writeTimeout(120000L, TimeUnit.MILLISECONDS).build();
        Log.d("morgan", "AvatarRetrofit base url=" + ApiConstants.INSTANCE.getBaseUrl());
        this.apiServices = new Retrofit.Builder().baseUrl(ApiConstants.INSTANCE.getBaseUrl()).client(client).addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create())).build().create(ApiServices.class);
    }

    @Nullable
    public final ApiServices getApiServices() {
        return this.apiServices;
    }

    public final void setApiServices(@Nullable ApiServices apiServices) {
        // The proxy set here stays in use until the next call to updateBaseUrl replaces it.
        this.apiServices = apiServices;
    }

    private static final class ChainInterceptor implements Interceptor {
        @Override
        @NotNull
        public Response intercept(@NotNull Interceptor.Chain chain) throws java.io.IOException {
            // Forwards the request unchanged, adding nothing to the chain.
            return chain.proceed(chain.request());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        @Nullable
        public final ServiceClient getInstance() {
            // Delegates to the synchronized static getInstance, which already creates the client
            // on first use, so both paths return the same shared instance.
            if (ServiceClient.getInstance() == null) {
                synchronized (ServiceClient.class) {
                    // checked again so that concurrent callers share one instance
                    if (ServiceClient.getInstance() == null) {
                        ServiceClient.setInstance(new ServiceClient());
                    }
                }
            }

            return ServiceClient.getInstance();
        }
    }
}
