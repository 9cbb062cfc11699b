/*
 * Immutable event that pairs a payload with its declared class. Preconditions.checkNotNull rejects
 * a null type or payload at construction, so neither getter returns null, and toString prints
 * both.
 */
package app.events;

import com.google.firebase.components.Preconditions;

/** An object that is published to and consumed by the EventBus. */
public class Event<T> {
  private final Class<T> type;
  private final T payload;

  public Event(Class<T> type, T payload) {
    this.type = Preconditions.checkNotNull(type);
    this.payload = Preconditions.checkNotNull(payload);
  }

  public T getPayload() {
    return payload;
  }

  public Class<T> getType() {
    return type;
  }

  @Override
  public String toString() {
    return String.format(
        "Event{type: %s, payload: %s}",
        type,
        payload);
  }
}
