// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long v) { super(v); }
    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return TAG_LONG; }
}
