// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A screen over a container; T is what it shows. */
public abstract class AbstractContainerScreen<T> extends Screen {
    protected final T menu;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
