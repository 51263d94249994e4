// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.renderer;

public record RenderType(String name) {
    private static final RenderType DEBUG_FILLED_BOX = new RenderType("debug_filled_box");

    public static RenderType debugFilledBox() {
        return DEBUG_FILLED_BOX;
    }
}
