// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What server and client levels share: build limits, heightmaps read from the blocks, raycasts and entity queries. */
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /**
     * One border is shared by all levels here, while in the game each level has its own.
     */
    private static final WorldBorder WORLD_BORDER = new WorldBorder();
    public final boolean isClientSide;
    protected final ResourceKey<Level> dimension;
    protected final int minY;
    protected final int height;
    protected final RandomSource random;

    protected Level(ResourceKey<Level> dimension, int minY, int height, boolean isClientSide) {
        this.dimension = dimension;
        this.minY = minY;
        this.height = height;
        this.isClientSide = isClientSide;
        // The random is seeded from the dimension and side here, unlike the game's level random,
        // which is unseeded.
        this.random = RandomSource.create(dimension.location().hashCode() + (isClientSide ? 1L : 0L));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinBuildHeight() {
        return minY;
    }

    public int getMaxBuildHeight() {
        return minY + height;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < minY || pos.getY() >= minY + height;
    }

    public RandomSource getRandom() {
        return random;
    }

    public WorldBorder getWorldBorder() {
        return WORLD_BORDER;
    }

    public abstract long getGameTime();

    public abstract long getDayTime();

    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * This ignores isMoving and always places air, while the game leaves any fluid behind and
     * passes isMoving on.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The highest y in this column that may hold a block. */
    public abstract int columnTop(int x, int z);

    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = Math.min(columnTop(x, z), getMaxBuildHeight() - 1); y >= minY; y--) {
            if (type.counts(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return minY;
    }

    /** Every entity in this level, players included. */
    public abstract List<? extends Entity> entityList();

    public abstract Entity getEntity(int id);

    public abstract boolean addFreshEntity(Entity entity);

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /**
     * This is empty here, while the game sends the sound to nearby players.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * This is empty here, while the game sends the event to nearby clients.
     */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Walks the blocks the segment crosses; every colliding block counts as a full cube. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double maxX = boundary(from.x, dx, x), maxY = boundary(from.y, dy, y), maxZ = boundary(from.z, dz, z);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            // The context's block mode is not read here, while the game uses it to choose
            // collision or outline shapes.
            boolean solid = !state.getCollisionShape(this, pos).isEmpty()
                    || context.fluid() == ClipContext.Fluid.ANY && !state.getFluidState().isEmpty();
            BlockHitResult hit = solid ? net.minecraft.world.phys.shapes.VoxelShape.BLOCK.clip(from, to, pos) : null;
            if (hit != null) {
                return hit;
            }
            if (Math.min(maxX, Math.min(maxY, maxZ)) > 1.0) {
                // A miss always faces UP here, while the game uses the direction nearest the ray.
                return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
            }
            if (maxX <= maxY && maxX <= maxZ) {
                x += stepX;
                maxX += deltaX;
            } else if (maxY <= maxZ) {
                y += stepY;
                maxY += deltaY;
            } else {
                z += stepZ;
                maxZ += deltaZ;
            }
        }
    }

    private static double boundary(double start, double delta, int cell) {
        if (delta > 0) {
            return (cell + 1 - start) / delta;
        }
        return delta < 0 ? (start - cell) / -delta : Double.MAX_VALUE;
    }
}
