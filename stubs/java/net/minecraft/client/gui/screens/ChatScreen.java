// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
