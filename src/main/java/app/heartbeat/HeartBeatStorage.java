/*
 * Process-wide store of last heartbeat times in private shared preferences. shouldSend checks a
 * tag and, when the answer is true, records the time in one synchronized step. shouldSendGlobal
 * applies the same check to a fixed global key.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

/**
 * Persists the time of the last heartbeat per tag in shared preferences.
 */
class HeartBeatStorage {
  private static HeartBeatStorage instance;
  private static final String PREFS_NAME = "FirebaseAppHeartBeat";
  private static final String GLOBAL_KEY = "fire-global";

  private final SharedPreferences prefs;

  private HeartBeatStorage(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The first context passed wins, and later calls ignore their argument.
   */
  synchronized static HeartBeatStorage getInstance(Context applicationContext) {
    if (instance == null) {
      instance = new HeartBeatStorage(applicationContext);
    }
    return instance;
  }

  synchronized boolean shouldSend(String sdkName, long time) {
    // This condition handles the initial case.
    boolean shouldSend;
    if (prefs.contains(sdkName)) {
      long lastHBTime = prefs.getLong(sdkName, -1);
      // 24*60*60*1000 is 86,400,000 ms. Example: a last time of 1,000 and a current time of
      // 86,401,000 differ by exactly one day, so the heartbeat is sent.
      boolean oneDayPassed = (time - lastHBTime) >= 24 * 60 * 60 * 1000;
      if (oneDayPassed) {
        shouldSend = true;
      } else {
        shouldSend = false;
      }
    } else {
      // No heartbeat recorded yet for this tag.
      shouldSend = true;
    }
    if (shouldSend) {
      // apply writes to disk asynchronously, but the in-memory preferences hold the new time at
      // once, so the next check already sees it.
      prefs.edit().putLong(sdkName, time).apply();
      return true;
    }
    return false;
  }

  synchronized boolean shouldSendGlobal(long time){
    return shouldSend(GLOBAL_KEY, time);
  }

  @VisibleForTesting
  @RestrictTo(RestrictTo.Scope.TESTS)
  HeartBeatStorage(SharedPreferences prefs) {
    this.prefs = prefs;
  }
}
