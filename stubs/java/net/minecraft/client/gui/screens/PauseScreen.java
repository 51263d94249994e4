// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens;

public class PauseScreen extends MenuScreen {
    public PauseScreen() {
        super("Game Menu", null);
    }

    @Override
    protected void init() {
        button("Back to Game", () -> minecraft.setScreen(null));
        button("Save and Quit to Title", minecraft::leaveWorld);
    }
}
