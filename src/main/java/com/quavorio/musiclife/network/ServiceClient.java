package com.quavorio.musiclife.network;

import android.util.Log;

import com.google.gson.GsonBuilder;

import g.e0;
import g.w;
import g.z;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceClient {
    private static volatile ServiceClient instance;
    public static final ServiceClient.Companion Companion = new ServiceClient.Companion();
    @Nullable
    private ApiServices apiServices;

    public static final void setInstance(@Nullable ServiceClient client) {
        instance = client;
    }

    @Nullable
    public static final ServiceClient getInstance() {
        return instance;
    }

    private final w createHeaders() {
        return HeaderInterceptor.INSTANCE;
    }

    public final void updateBaseUrl() {
        g.l0.a_2 logging = new g.l0.a_2();
        logging.a(g.l0.a_2.a_3.BODY);
        z client = new z.b_2().a(logging).a(this.createHeaders()).a(new ServiceClient.ChainInterceptor()).b(120000L, TimeUnit.SECONDS).d(120000L, TimeUnit.SECONDS).e(120000L, TimeUnit.SECONDS).a();
        Log.d("morgan", "AvatarRetrofit updateBaseURL base url=" + ApiConstants.INSTANCE.getBaseUrl());
        this.apiServices = new j.n.b_2().a(ApiConstants.INSTANCE.getBaseUrl()).a(client).a(j.q.a.a_2.a(new GsonBuilder().setLenient().create())).a().a(ApiServices.class);
    }

    private ServiceClient() {
        g.l0.a_2 logging = new g.l0.a_2();
        logging.a(g.l0.a_2.a_3.BODY);
        z client = new z.b_2().a(logging).a(this.createHeaders()).a(new ServiceClient.ChainInterceptor()).b(120000L, TimeUnit.SECONDS).d(120000L, TimeUnit.SECONDS).e(120000L, TimeUnit.SECONDS).a();
        Log.d("morgan", "AvatarRetrofit base url=" + ApiConstants.INSTANCE.getBaseUrl());
        this.apiServices = new j.n.b_2().a(ApiConstants.INSTANCE.getBaseUrl()).a(client).a(j.q.a.a_2.a(new GsonBuilder().setLenient().create())).a().a(ApiServices.class);
    }

    @Nullable
    public final ApiServices getApiServices() {
        return this.apiServices;
    }

    public final void setApiServices(@Nullable ApiServices apiServices) {
        this.apiServices = apiServices;
    }

    private static final class ChainInterceptor implements w {
        @Override
        @NotNull
        public e0 a(@NotNull w.a_2 chain) {
            e0 response = chain.a(chain.e());
            return response;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        @Nullable
        public final ServiceClient getInstance() {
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
