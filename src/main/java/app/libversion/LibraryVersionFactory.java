/*
 * Single-instance factory that builds a UserAgentPublisher from every LibraryVersion in the
 * container's set plus the global library registry.
 */
package app.libversion;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryVersionFactory implements ComponentFactory {
  private static final LibraryVersionFactory instance = new LibraryVersionFactory();

  private LibraryVersionFactory() {}

  public static ComponentFactory getInstance() {
    return instance;
  }

  @Override
  public Object create(ComponentContainer container) {
    return new UserAgentPublisher(container.setOf(LibraryVersion.class),
        GlobalLibraryRegistry.getInstance());
  }
}
