// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

/** Immutable; float/double are floored when read as byte or int, as in the game. */
public abstract class NumericTag implements Tag {
    private final Number v;

    NumericTag(Number v) { this.v = v; }

    private boolean fp() { return v instanceof Float || v instanceof Double; }
    public byte getAsByte() { return fp() ? (byte) Math.floor(v.doubleValue()) : v.byteValue(); }
    public int getAsInt() { return fp() ? (int) Math.floor(v.doubleValue()) : v.intValue(); }
    public long getAsLong() { return v.longValue(); }
    public float getAsFloat() { return v.floatValue(); }
    public double getAsDouble() { return v.doubleValue(); }

    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && v.equals(((NumericTag) o).v); }
    @Override public int hashCode() { return v.hashCode(); }
    @Override public String toString() { return v + (v instanceof Integer ? "" : v instanceof Byte ? "b" : v instanceof Long ? "L" : v instanceof Float ? "f" : "d"); }
}
