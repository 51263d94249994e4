// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.MenuScreen;
import net.minecraft.client.gui.screens.Screen;

/** The warning shown before multiplayer until it is skipped. */
public class SafetyScreen extends MenuScreen {
    public SafetyScreen(Screen lastScreen) {
        super("Multiplayer Warning", lastScreen);
    }

    @Override
    protected void init() {
        button("Proceed", () -> minecraft.setScreen(new JoinMultiplayerScreen(lastScreen)));
        button("Back", this::onClose);
    }
}
