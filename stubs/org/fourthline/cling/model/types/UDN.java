// Stand-in for Cling's UDN: the unique device name "uuid:<identifier>".
package org.fourthline.cling.model.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UDN {
    private static final String PREFIX = "uuid:";
    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    public UDN(UUID uuid) {
        this(uuid.toString());
    }

    public String getIdentifierString() { return identifierString; }

    /** Accepts "uuid:abc" or "abc". */
    public static UDN valueOf(String s) {
        return new UDN(s.startsWith(PREFIX) ? s.substring(PREFIX.length()) : s);
    }

    /** A UDN that stays the same for the same salt. */
    public static UDN uniqueSystemIdentifier(String salt) {
        return new UDN(UUID.nameUUIDFromBytes(salt.getBytes(StandardCharsets.UTF_8)));
    }

    @Override public String toString() { return PREFIX + identifierString; }
    @Override public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }
    @Override public int hashCode() { return identifierString.hashCode(); }
}
