/*
 * Declares callbacks for each stage of a cast session's life, plus position updates, each taking
 * the lifecycle object of type T first. CastControllerImpl calls only sessionStarted and
 * sessionEnded, and it passes null for that first argument.
 */
package app.cast.api;

import app.cast.CastLifecycleBase;

public interface PlaylistListener<T extends CastLifecycleBase> {
    void sessionStarted(T castLifecycle, String sessionId);
    void sessionResuming(T castLifecycle, String sessionId);
    void sessionEnded(T castLifecycle, int error);

    void sessionEnding(T castLifecycle);
    void sessionStarting(T castLifecycle);
    void sessionResumeFailed(T castLifecycle, int error);
    void sessionStartFailed(T castLifecycle, int error);
    void sessionResumed(T castLifecycle, boolean wasSuspended);
    void sessionSuspended(T castLifecycle, int reason);
    void updatePosition(T castLifecycle, long position);
}
