/*
 * Mutable holder for an optional label and two flags. Until the setters run, the label is null and
 * both booleans are false, as Java field defaults give. Nothing here ties the two flags together.
 */
package com.quavorio.musiclife.model;

import org.jetbrains.annotations.Nullable;

public final class DeviceFlags {

   @Nullable
   private String label;
   /**
    * The selected and enabled flags are set on their own, so a caller can mark an item selected
    * while it stays disabled.
    */
   private boolean selected;
   private boolean enabled;

   @Nullable
   public final String getLabel() {
      return this.label;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setLabel(@Nullable String label) {
      this.label = label;
   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
   }
}
