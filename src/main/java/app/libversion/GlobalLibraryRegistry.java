package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link GlobalLibraryRegistry} is a forwarder facility class to allow libraries to register a
 * version. Unlike how version -> component architecture works, this class requires explicit calls
 * on libraries to expose their versions.
 *
 */
public class GlobalLibraryRegistry {
  private static volatile GlobalLibraryRegistry instance = null;
  private final Set<LibraryVersion> libraries = new HashSet<>();

  GlobalLibraryRegistry() {}

  /**
   * Lazy creation guarded by a double check. The volatile field lets threads that skip the lock
   * see a fully built instance.
   */
  public static GlobalLibraryRegistry getInstance() {
    GlobalLibraryRegistry localInstance = instance;
    if (localInstance == null) {
      synchronized (GlobalLibraryRegistry.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new GlobalLibraryRegistry();
        }
      }
    }
    return localInstance;
  }

  /**
   * Register a dependency that will be added to the User-Agent data string returned by the
   * {@link UserAgentProvider} component.
   *
   * <p>This method is thread-safe.
   *
   * @param libraryName name of the library that should be publicly exposed
   * @param libraryVersion version identifier
   */
  public void register(String libraryName, String libraryVersion) {
    synchronized (libraries) {
      // Registering the same name and version twice keeps one entry.
      libraries.add(LibraryVersion.create(libraryName, libraryVersion));
    }
  }

  Set<LibraryVersion> getLibraries() {
    synchronized (libraries) {
      // The returned view cannot be modified, but it reflects registrations made after this call.
      return Collections.unmodifiableSet(libraries);
    }
  }
}
