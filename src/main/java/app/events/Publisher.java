package app.events;

/** An interface to allow publishing to the EventBus. */
public interface Publisher {

  /** Publishes an event to the EventBus. */
  void publish(Event<?> event);
}
