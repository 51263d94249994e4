// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Records into a frame what is drawn: text, fills and blitted textures, which must exist in the mods' resources. */
public class GuiGraphics {
    private final Frame frame;
    private final int width;
    private final int height;

    public GuiGraphics(Frame frame, int width, int height) {
        this.frame = frame;
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Frame frame() {
        return frame;
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        frame.fill(Math.min(x1, x2) <= 0 && Math.min(y1, y2) <= 0 && Math.max(x1, x2) >= width && Math.max(y1, y2) >= height, colour);
    }

    public int drawString(Font font, String text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    /**
     * The shadow flag is ignored, and the end x this method returns counts a flat 6 pixels a
     * character instead of real glyph widths.
     */
    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        frame.add(String.format("text \"%s\" at %d %d #%08X", text, x, y, colour));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return drawString(font, text.getString(), x, y, colour, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        drawCenteredString(font, text.getString(), x, y, colour);
    }

    /**
     * The lineWidth argument is ignored and nothing wraps in this stub; the real method splits the
     * text into lines of that width.
     */
    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int colour) {
        drawString(font, text.getString(), x, y, colour, false);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        frame.add("blit " + shown(texture) + " at " + x + " " + y + " size " + width + "x" + height);
    }

    /** A texture id as the host reports it: marked MISSING when a mod's texture is not in its resources. */
    public static String shown(ResourceLocation texture) {
        boolean missing = !texture.getNamespace().equals("minecraft")
                && GuiGraphics.class.getClassLoader().getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) == null;
        return texture + (missing ? " MISSING" : "");
    }
}
