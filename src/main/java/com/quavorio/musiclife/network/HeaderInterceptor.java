package com.quavorio.musiclife.network;

import g.c0;
import g.e0;
import g.w;

final class HeaderInterceptor implements w {
    public static final HeaderInterceptor INSTANCE = new HeaderInterceptor();

    @Override
    public final e0 a(w.a_2 chain) {
        c0.a_2 builder = chain.e().f();
        builder.a("Content-Type", "application/json; charset=utf-8");
        builder.a("Accept", "application/json");
        return chain.a(builder.a());
    }
}
