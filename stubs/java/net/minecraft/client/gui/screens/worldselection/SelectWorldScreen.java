// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.MenuScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * Lists no saved worlds, unlike vanilla's screen; only Create New World and Cancel exist here.
 */
public class SelectWorldScreen extends MenuScreen {
    public SelectWorldScreen(Screen lastScreen) {
        super("Select World", lastScreen);
    }

    @Override
    protected void init() {
        button("Create New World", () -> minecraft.setScreen(new CreateWorldScreen(this)));
        button("Cancel", this::onClose);
    }
}
