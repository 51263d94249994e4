// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v); }
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(boolean v) { return new ByteTag((byte) (v ? 1 : 0)); }
    @Override public byte getId() { return TAG_BYTE; }
}
