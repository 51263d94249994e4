// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block.entity;

import net.minecraft.HostOutput;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    protected final BlockState blockState;
    protected Level level;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Reports the stored contents, as a player opening or reading it would see them. */
    public void setChanged() {
        if (level != null && !level.isClientSide) {
            HostOutput.line("block-entity " + level.dimension().location() + " " + worldPosition.getX() + " " + worldPosition.getY() + " "
                    + worldPosition.getZ(), describe());
        }
    }

    protected abstract String describe();
}
