// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends NoticeScreen {
    public ReceivingLevelScreen() {
        super(Component.literal("Loading terrain..."));
    }
}
