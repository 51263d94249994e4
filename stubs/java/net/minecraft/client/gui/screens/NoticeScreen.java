// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in only: a screen that just shows its message; Escape does not close it and it does not pause the game. */
public abstract class NoticeScreen extends Screen {
    protected NoticeScreen(Component message) {
        super(message);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
