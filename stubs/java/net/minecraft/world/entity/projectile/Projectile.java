// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A thrown or shot entity: flies by its motion with gravity and drag, and sticks in the first solid block. */
public abstract class Projectile extends Entity {
    private Entity owner;
    private boolean inGround;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround || level.isClientSide) {
            return;
        }
        Vec3 next = position().add(getDeltaMovement());
        BlockPos pos = BlockPos.containing(next);
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        setPos(next.x, next.y, next.z);
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -0.05, 0.0));
        // Counts from spawn and only while flying, so a stuck projectile never despawns; Minecraft
        // despawns arrows after 1200 ticks in the ground.
        if (tickCount > 1200) {
            discard();
        }
    }

    @Override
    public void mirror(Entity source) {
        super.mirror(source);
        if (source instanceof Projectile projectile && projectile.owner != null) {
            Entity clientOwner = level.getEntity(projectile.owner.getId());
            owner = clientOwner != null ? clientOwner : projectile.owner;
        }
    }
}
