// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public boolean noPhysics;
    public boolean noCulling;
    public int tickCount;
    /**
     * Unlike the game's unseeded source, this random is seeded from the id about to be assigned,
     * because field initializers run in order and nextId is only incremented at the id field. The
     * first entity gets seed 341873128712, so its UUID, drawn next from the same random, repeats
     * from run to run.
     */
    protected final RandomSource random = RandomSource.create(nextId * 341873128712L);
    private final EntityType<?> type;
    protected Level level;
    private int id = nextId++;
    private UUID uuid = new UUID(random.nextLong(), random.nextLong());
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private RemovalReason removalReason;
    private boolean invisible;
    private boolean invulnerable;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        setYRot(yaw);
        setXRot(pitch);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yaw) {
        yRot = yaw;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float pitch) {
        xRot = pitch;
    }

    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yaw) {
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public float getBbWidth() {
        return type.width();
    }

    public float getBbHeight() {
        return type.height();
    }

    public float getEyeHeight() {
        return type.eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /**
     * Only the reason is recorded; in the game, removal also notifies the level so it stops
     * tracking the entity.
     */
    public void remove(RemovalReason reason) {
        removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    /**
     * This stub uses a fixed 64-block radius, while the game scales the limit with bounding-box
     * size and the view-distance setting.
     */
    public boolean shouldRenderAtSqrDistance(double distanceSquared) {
        return distanceSquared < 64.0 * 64.0;
    }

    /** The stand-in neither renders nor simulates gravity, sound, name tags' visibility flag or sprinting: these are accepted and dropped. */
    public void setNoGravity(boolean noGravity) {
    }

    public void setSilent(boolean silent) {
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setCustomNameVisible(boolean visible) {
    }

    public void setSprinting(boolean sprinting) {
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public Component getName() {
        return Component.literal(net.minecraft.HostOutput.name(this));
    }

    public Component getDisplayName() {
        return getName();
    }

    /**
     * This tick only counts up and copies the position into the previous-position fields; the
     * game's tick also handles fire, fluids and portals.
     */
    public void tick() {
        tickCount++;
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
    }

    /** Stand-in only: copies what a client sees of this entity from its server counterpart. */
    public void mirror(Entity source) {
        setPos(source.x, source.y, source.z);
        yRot = source.yRot;
        xRot = source.xRot;
        deltaMovement = source.deltaMovement;
        invisible = source.invisible;
        if (source.isRemoved() && !isRemoved()) {
            remove(source.removalReason);
        }
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }
}
