package app.libversion;

import com.google.firebase.components.Component;

public class LibraryVersionComponent {
  private LibraryVersionComponent() {}

  /**
   * Creates a {@link Component} out of a library's public facing name and a given version
   * number.
   *
   * <p>Component registered with this method are later retrieved by {@link UserAgentProvider}.
   *
   * @param libraryName the name of the library that is publicly visible
   * @param version the version number of the library
   * @return A component wrapping the version.
   * @see LibraryVersion
   */
  public static Component<?> createComponent(String libraryName, String version) {
    // The value itself becomes a LibraryVersion instance in the container. LibraryVersionFactory
    // later receives all such values as one set.
    return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }
}
