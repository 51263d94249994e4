// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.StringJoiner;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A 27-slot chest. */
public class ChestBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /**
     * Stores the stack as given, where the host also caps its count to the stack limit.
     */
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    protected String describe() {
        StringJoiner joiner = new StringJoiner(", ", "chest ", "");
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) {
                joiner.add(slot + ": " + items[slot]);
            }
        }
        return joiner.toString();
    }
}
