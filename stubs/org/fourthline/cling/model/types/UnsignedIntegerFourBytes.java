// Stand-in for Cling's UnsignedIntegerFourBytes: a 32-bit unsigned value (GENA event sequence).
package org.fourthline.cling.model.types;

public class UnsignedIntegerFourBytes {
    private final long value;

    public UnsignedIntegerFourBytes(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) throw new NumberFormatException("Out of range: " + value);
        this.value = value;
    }

    public UnsignedIntegerFourBytes(String s) {
        this(Long.parseLong(s.trim()));
    }

    public Long getValue() { return value; }

    /** The next value, wrapping to 1 after the maximum as GENA sequences do. */
    public UnsignedIntegerFourBytes increment() {
        return new UnsignedIntegerFourBytes(value == 0xFFFFFFFFL ? 1 : value + 1);
    }

    @Override public String toString() { return Long.toString(value); }
    @Override public boolean equals(Object o) { return o instanceof UnsignedIntegerFourBytes && ((UnsignedIntegerFourBytes) o).value == value; }
    @Override public int hashCode() { return Long.hashCode(value); }
}
