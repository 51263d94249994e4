// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity.player;

import net.minecraft.HostOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0 to 8 are the hotbar) and the offhand. */
public class Inventory {
    public final ItemStack[] items = new ItemStack[36];
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    /** Merges into matching stacks, then fills empty slots; false (stack left with the rest) when it does not all fit. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            ItemStack held = items[slot];
            if (held.isEmpty()) {
                // Puts the whole stack into the first empty slot, even above its max stack size
                // and before later matching stacks are tried, unlike Minecraft.
                items[slot] = stack.copy();
                stack.setCount(0);
            } else if (held.getItem() == stack.getItem() && !held.hasComponents() && !stack.hasComponents()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.setCount(held.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        if (stack.getCount() < before && !player.level().isClientSide) {
            ItemStack added = stack.copy();
            added.setCount(before - stack.getCount());
            HostOutput.line("item " + HostOutput.name(player), added.toString());
        }
        return stack.isEmpty();
    }

    /** The main slots that hold something, each with its slot number. */
    public ListTag save(ListTag list) {
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) {
                CompoundTag item = (CompoundTag) items[slot].save(HolderLookup.Provider.EMPTY);
                item.putByte("Slot", (byte) slot);
                list.add(item);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag item = list.getCompound(index);
            // Unlike Minecraft, the slot byte is used as an index without masking or range checks.
            items[item.getByte("Slot")] = ItemStack.parseOptional(HolderLookup.Provider.EMPTY, item);
        }
    }

    public void copyFrom(Inventory other) {
        for (int slot = 0; slot < items.length; slot++) {
            items[slot] = other.items[slot];
        }
        offhand = other.offhand;
        selected = other.selected;
    }
}
