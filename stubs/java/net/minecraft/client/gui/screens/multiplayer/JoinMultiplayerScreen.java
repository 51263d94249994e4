// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.MenuScreen;
import net.minecraft.client.gui.screens.Screen;

public class JoinMultiplayerScreen extends MenuScreen {
    public JoinMultiplayerScreen(Screen lastScreen) {
        super("Play Multiplayer", lastScreen);
    }

    @Override
    protected void init() {
        button("Back", this::onClose);
    }
}
