// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v); }
    public static FloatTag valueOf(float v) { return new FloatTag(v); }
    @Override public byte getId() { return TAG_FLOAT; }
}
