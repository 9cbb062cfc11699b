/*
 * Builds a user agent string from library versions. The component set is formatted once in the
 * constructor, while the global registry is read on every getUserAgent call, so libraries
 * registered later still appear.
 */
package app.libversion;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Publishes user agents (string data about what libraries are present). */
public class UserAgentPublisher implements UserAgentProvider {
  private final String userAgent;
  private final GlobalLibraryRegistry registrar;

  UserAgentPublisher(Set<LibraryVersion> libraries, GlobalLibraryRegistry globalRegistrar) {
    this.userAgent = formatLibraries(libraries);
    this.registrar = globalRegistrar;
  }

  public static Component<UserAgentProvider> getComponent() {
    return Component.builder(UserAgentProvider.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(LibraryVersionFactory.getInstance())
        .build();
  }

  @Override
  public String getUserAgent() {
    Set<LibraryVersion> globalLibraries = registrar.getLibraries();
    if (globalLibraries.isEmpty()) {
      return userAgent;
    }
    // Appends the global entries after a space. Example: components {a/1} with global {c/3} give
    // "a/1 c/3".
    return userAgent + ' ' + formatLibraries(registrar.getLibraries());
  }

  /**
   * Joins name/version pairs with single spaces and no trailing space, in the set's iteration
   * order. An empty set gives an empty string.
   */
  private static String formatLibraries(Set<LibraryVersion> libraries) {
    StringBuilder userAgent = new StringBuilder();
    Iterator<LibraryVersion> iterator = libraries.iterator();
    while (iterator.hasNext()) {
      LibraryVersion lib = iterator.next();
      userAgent.append(lib.getLibraryName()).append('/').append(lib.getVersion());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }
}
