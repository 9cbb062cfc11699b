/*
 * Registered as a component that needs a Context, built through a factory that wraps the shared
 * HeartBeatStorage. getHeartBeatCode asks storage about the tag and about the global key at one
 * timestamp, and maps the pair of answers to NONE, SDK, GLOBAL or COMBINED.
 */
package app.heartbeat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Decides which heartbeat (none, SDK, global or combined) is to be sent for an SDK tag.
 */
public class HeartBeatController implements HeartBeatInfo {
  private HeartBeatController(Context context) {
    storage = HeartBeatStorage.getInstance(context);
  }

  @NonNull
  public static Component<HeartBeatInfo> getComponent() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .factory(HeartBeatFactory.getInstance())
        .build();
  }

  @Override
  public @NonNull HeartBeat getHeartBeatCode(@NonNull String heartBeatTag) {
    long millis = System.currentTimeMillis();
    // Both checks always run, and each one that answers true records the time, so a heartbeat
    // reported here is used up for the next day. Example: a tag last sent 2 hours ago with the
    // global key sent 25 hours ago gives GLOBAL.
    boolean shouldSendSdkHB = storage.shouldSend(heartBeatTag, millis);
    boolean shouldSendGlobalHB = storage.shouldSendGlobal(millis);
    if (shouldSendSdkHB && shouldSendGlobalHB) {
      return HeartBeat.COMBINED;
    } else if (shouldSendGlobalHB) {
      return HeartBeat.GLOBAL;
    } else if (shouldSendSdkHB) {
      return HeartBeat.SDK;
    } else {
      return HeartBeat.NONE;
    }
  }

  // Decides whether a heartbeat may be sent, based on a one-day interval.
  private HeartBeatStorage storage;

  @VisibleForTesting
  @RestrictTo(RestrictTo.Scope.TESTS)
  HeartBeatController(HeartBeatStorage storage) {
    this.storage = storage;
  }

  static HeartBeatInfo create(ComponentContainer container) {
    return new HeartBeatController(container.get(Context.class));
  }
}
