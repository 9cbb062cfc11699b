/*
 * Pairs a display name with a TextItemAdapter.TextItemType. The constructor sets both, and the
 * setters can change either later, so instances are mutable.
 */
package com.quavorio.musiclife.model;

import com.quavorio.musiclife.adapter.TextItemAdapter;

public class DeviceSection {

   private String name;
   private TextItemAdapter.TextItemType section;

   public DeviceSection(String name, TextItemAdapter.TextItemType section) {
      this.name = name;
      this.section = section;
   }

   public String getName() {
      return this.name;
   }


   public TextItemAdapter.TextItemType getSection() {
      return this.section;
   }


   public void setName(String name) {
      this.name = name;
   }


   public void setSection(TextItemAdapter.TextItemType section) {
      this.section = section;
   }
}
