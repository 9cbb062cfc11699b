package app.heartbeat;

import androidx.annotation.NonNull;

/** Tells which heartbeat is due for an SDK tag. */
public interface HeartBeatInfo {
  enum HeartBeat {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
  }

  @NonNull
  HeartBeat getHeartBeatCode(@NonNull String heartBeatTag);
}
