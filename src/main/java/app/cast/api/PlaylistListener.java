package app.cast.api;

import app.cast.CastLifecycleBase;

public interface PlaylistListener<T extends CastLifecycleBase> {
    /**
     * The controller passes null for castLifecycle here and in sessionEnded, so implementations
     * must accept null.
     */
    void sessionStarted(T castLifecycle, String sessionId);
    void sessionResumed(T castLifecycle, String sessionId);
    void sessionEnded(T castLifecycle, int error);

    void addItem(T castLifecycle);
    void removeItem(T castLifecycle);
    void setIndex(T castLifecycle, int index);
    void moveItem(T castLifecycle, int to);
    void setShuffle(T list, boolean shuffle);
    void setRepeatIndex(T list, int repeatIndex);
    void updatePosition(T list, long pos);
}
