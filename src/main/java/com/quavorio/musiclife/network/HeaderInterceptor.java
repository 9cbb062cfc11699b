/*
 * OkHttp interceptor that adds JSON Content-Type and Accept headers to each request before passing
 * it down the chain; ServiceClient installs the shared stateless INSTANCE.
 */
package com.quavorio.musiclife.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class HeaderInterceptor implements Interceptor {
    public static final HeaderInterceptor INSTANCE = new HeaderInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a request that already has this header ends
        // up carrying both values.
        builder.addHeader("Content-Type", "application/json; charset=utf-8");
        builder.addHeader("Accept", "application/json");
        return chain.proceed(builder.build());
    }
}
