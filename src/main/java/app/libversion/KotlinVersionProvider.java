/*
 * Returns the version string of the running Kotlin runtime, or null when the Kotlin classes are
 * missing at runtime.
 */
package app.libversion;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class KotlinVersionProvider {
  private KotlinVersionProvider() {}

  @Nullable
  public static String getKotlinVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    }  catch (NoClassDefFoundError error) {
      return null;
    }
  }
}
