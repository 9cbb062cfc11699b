// Stand-in for Cling's SortCriterion: "+prop" (ascending) or "-prop" (descending).
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public class SortCriterion {
    private final boolean ascending;
    private final String propertyName;

    public SortCriterion(boolean ascending, String propertyName) {
        this.ascending = ascending;
        this.propertyName = propertyName;
    }

    public boolean isAscending() { return ascending; }
    public String getPropertyName() { return propertyName; }

    /** Parses "+dc:title,-upnp:album"; an empty string gives no criteria. */
    public static SortCriterion[] valueOf(String s) {
        List<SortCriterion> list = new ArrayList<>();
        if (s != null) {
            for (String part : s.split(",")) {
                part = part.trim();
                if (part.isEmpty()) continue;
                if (part.startsWith("-")) list.add(new SortCriterion(false, part.substring(1)));
                else list.add(new SortCriterion(true, part.startsWith("+") ? part.substring(1) : part));
            }
        }
        return list.toArray(new SortCriterion[0]);
    }

    public static String toString(SortCriterion[] criteria) {
        StringBuilder sb = new StringBuilder();
        if (criteria != null) {
            for (SortCriterion c : criteria) {
                if (sb.length() > 0) sb.append(',');
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override public String toString() { return (ascending ? "+" : "-") + propertyName; }
}
