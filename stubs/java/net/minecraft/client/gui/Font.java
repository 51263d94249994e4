// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui;

/** Vanilla's default font metrics, roughly: 9 pixels a line, 6 a character. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
