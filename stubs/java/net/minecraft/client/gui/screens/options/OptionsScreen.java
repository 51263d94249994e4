// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.MenuScreen;
import net.minecraft.client.gui.screens.Screen;

public class OptionsScreen extends MenuScreen {
    public OptionsScreen(Screen lastScreen, Options options) {
        super("Options", lastScreen);
    }

    @Override
    protected void init() {
        button("Done", this::onClose);
    }
}
