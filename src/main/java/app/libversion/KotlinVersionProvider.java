package app.libversion;

import androidx.annotation.Nullable;

import f.p;

public final class KotlinVersionProvider {
  private KotlinVersionProvider() {}

  @Nullable
  public static String getKotlinVersion() {
    // Returns null instead of failing when the referenced class cannot be loaded at runtime.
    try {
      return p.k1.toString();
    }  catch (NoClassDefFoundError error) {
      return null;
    }
  }
}
