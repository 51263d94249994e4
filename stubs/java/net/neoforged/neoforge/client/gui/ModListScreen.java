// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.MenuScreen;
import net.minecraft.client.gui.screens.Screen;

public class ModListScreen extends MenuScreen {
    public ModListScreen(Screen parent) {
        super("Mods", parent);
    }

    @Override
    protected void init() {
        button("Done", this::onClose);
    }
}
