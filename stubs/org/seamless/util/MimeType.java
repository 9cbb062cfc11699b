// Stand-in for the seamless MimeType used by Cling: a "type/subtype" MIME type.
package org.seamless.util;

/**
 * Holds only a type and subtype, with null treated as the wildcard.
 */
public class MimeType {
    public static final String WILDCARD = "*";
    private final String type;
    private final String subtype;

    public MimeType() {
        this(WILDCARD, WILDCARD);
    }

    public MimeType(String type, String subtype) {
        this.type = type == null ? WILDCARD : type;
        this.subtype = subtype == null ? WILDCARD : subtype;
    }

    public String getType() { return type; }

    public String getSubtype() { return subtype; }

    /** Parses "type/subtype" (parameters after ';' are dropped). */
    public static MimeType valueOf(String s) {
        if (s == null) throw new IllegalArgumentException("MIME type is null");
        int semi = s.indexOf(';');
        String t = (semi >= 0 ? s.substring(0, semi) : s).trim();
        int slash = t.indexOf('/');
        if (slash < 0) return new MimeType(t, WILDCARD);
        return new MimeType(t.substring(0, slash).trim(), t.substring(slash + 1).trim());
    }

    public boolean isCompatible(MimeType other) {
        return other != null
                && (type.equals(WILDCARD) || other.type.equals(WILDCARD) || type.equalsIgnoreCase(other.type))
                && (subtype.equals(WILDCARD) || other.subtype.equals(WILDCARD) || subtype.equalsIgnoreCase(other.subtype));
    }

    @Override public String toString() { return type + "/" + subtype; }
    /**
     * Compares type and subtype only, ignoring case, because this stub keeps no parameters; the
     * seamless class also compares parameters.
     */
    @Override public boolean equals(Object o) { return o instanceof MimeType && toString().equalsIgnoreCase(o.toString()); }
    @Override public int hashCode() { return toString().toLowerCase().hashCode(); }
}
