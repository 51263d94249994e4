// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen<Inventory> {
    public InventoryScreen(Player player) {
        super(player.getInventory(), Component.literal("Crafting"));
    }
}
