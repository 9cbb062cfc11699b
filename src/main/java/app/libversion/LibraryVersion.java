package app.libversion;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
abstract class LibraryVersion {
  /** Provides the name of the library. */
  @Nonnull
  public abstract String getLibraryName();

  /** Provides the version of the library. */
  @Nonnull
  public abstract String getVersion();

  /** Creates an object with the specified {@code libraryName} and {@code libraryVersion}. */
  static LibraryVersion create(String libraryName, String libraryVersion) {
    // Only construction path. A null name or version throws NullPointerException from the value
    // class.
    return new LibraryVersionValue(libraryName, libraryVersion);
  }
}
