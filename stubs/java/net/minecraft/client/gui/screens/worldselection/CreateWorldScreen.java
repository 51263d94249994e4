// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.MenuScreen;
import net.minecraft.client.gui.screens.Screen;

public class CreateWorldScreen extends MenuScreen {
    public CreateWorldScreen(Screen lastScreen) {
        super("Create New World", lastScreen);
    }

    @Override
    protected void init() {
        button("Cancel", this::onClose);
    }
}
