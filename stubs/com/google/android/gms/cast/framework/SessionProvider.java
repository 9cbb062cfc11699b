// Stand-in for com.google.android.gms.cast.framework.SessionProvider (Google Cast is not served
// here): a provider of sessions besides Cast's own; the app adds none, so it has no members.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
