package app.common.context;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own (the remote transport, views).
 * MusicLifeApplication sets it in onCreate.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context get() {
        return context;
    }
}
