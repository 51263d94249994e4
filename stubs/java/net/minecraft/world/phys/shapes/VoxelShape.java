// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Every colliding block is a full cube in the stand-in; the rest have no shape. */
public final class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(false);
    public static final VoxelShape EMPTY = new VoxelShape(true);
    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public BlockHitResult clip(Vec3 start, Vec3 end, BlockPos pos) {
        if (empty) {
            return null;
        }
        AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
        return box.clip(start, end).map(hit -> new BlockHitResult(hit, Direction.UP, pos, false)).orElse(null);
    }
}
