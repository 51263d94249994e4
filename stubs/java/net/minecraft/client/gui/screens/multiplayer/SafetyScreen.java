// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.MenuScreen;
import net.minecraft.client.gui.screens.Screen;

/** The warning shown before multiplayer until it is skipped: Proceed with the box ticked skips it from then on. */
public class SafetyScreen extends MenuScreen {
    private boolean stopShowing;

    public SafetyScreen(Screen lastScreen) {
        super("Multiplayer Warning", lastScreen);
    }

    @Override
    protected void init() {
        button("Do not show this screen again", () -> stopShowing = !stopShowing);
        button("Proceed", () -> {
            minecraft.options.skipMultiplayerWarning |= stopShowing;
            minecraft.setScreen(new JoinMultiplayerScreen(lastScreen));
        });
        button("Back", this::onClose);
    }
}
