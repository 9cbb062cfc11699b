package app.events;

import java.util.concurrent.Executor;

/** An interface to subscribe to the EventBus. */
public interface EventBus {
  /**
   * Register the provided subscriber.
   *
   * @param <T> The event type to subscribe to.
   * @param eventType The event type to subscribe to.
   * @param executor The executor passed along with the subscriber.
   * @param subscriber The subscriber to register.
   */
  <T> void subscribeWithExecutor(Class<T> eventType,
      Executor executor, EventHandler<? super T> subscriber);

  /** Registers the provided subscriber. */
  <T> void subscribe(Class<T> eventType, EventHandler<? super T> subscriber);

  /**
   * Removes the registration of the provided subscriber.
   *
   * @param <T> The event type handled by the subscriber to unsubscribe.
   * @param eventType The event type handled by the subscriber to unsubscribe.
   * @param subscriber The subscriber to unsubscribe.
   */
  <T> void unsubscribe(Class<T> eventType, EventHandler<? super T> subscriber);
}
