// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] a;

    public IntArrayTag(int[] a) { this.a = a; }

    /** The backing array (not a copy), as in the game. */
    public int[] getAsIntArray() { return a; }

    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(a.clone()); }
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(a, t.a); }
    @Override public int hashCode() { return Arrays.hashCode(a); }

    @Override public String toString() { return "[I;" + Arrays.toString(a).substring(1).replace(" ", ""); }
}
