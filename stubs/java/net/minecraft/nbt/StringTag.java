// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String s;

    private StringTag(String s) { this.s = java.util.Objects.requireNonNull(s); }
    public static StringTag valueOf(String s) { return new StringTag(s); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return s; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && s.equals(t.s); }
    @Override public int hashCode() { return s.hashCode(); }
    /**
     * This always uses double quotes; the game single-quotes text whose first quote is a double
     * one.
     */
    @Override public String toString() { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
