package app.events;

/** Receives the events of the type it is subscribed to on the EventBus. */
public interface EventHandler<T> {
  void handle(Event<T> event);
}
