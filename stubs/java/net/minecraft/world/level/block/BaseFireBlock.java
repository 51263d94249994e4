// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock() {
        super(Properties.of().replaceable().noCollision().light(15));
    }

    /** The fire that fits this position; the stand-in has only plain fire. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        return Blocks.FIRE.defaultBlockState();
    }
}
