/*
 * Stateless single-instance factory that the heartbeat component uses to build a
 * HeartBeatController from the container's Context.
 */
package app.heartbeat;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatFactory implements ComponentFactory {
  private static final HeartBeatFactory instance = new HeartBeatFactory();

  public static ComponentFactory getInstance() {
    return instance;
  }

  @Override
  public Object create(ComponentContainer container) {
    return HeartBeatController.create(container);
  }

  private HeartBeatFactory() {}
}
