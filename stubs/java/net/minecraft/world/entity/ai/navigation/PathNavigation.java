// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Straight-line walking toward an entity, stepping up or down one block, stopping at walls. */
public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always accepts, unlike Minecraft, which returns false when no path to the entity is found.
     */
    public boolean moveTo(Entity entity, double speedModifier) {
        this.target = entity;
        this.speedModifier = speedModifier;
        return true;
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0 || target.isRemoved()) {
            stop();
            return;
        }
        double step = Math.min(distance, speedModifier * mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue());
        double x = mob.getX() + dx / distance * step;
        double z = mob.getZ() + dz / distance * step;
        Level level = mob.level();
        int feetY = BlockPos.containing(mob.getX(), mob.getY(), mob.getZ()).getY();
        for (int y : new int[] {feetY, feetY + 1, feetY - 1}) {
            if (free(level, x, y, z) && free(level, x, y + 1, z) && !free(level, x, y - 1, z)) {
                // Places the mob directly with no move control or collision physics, unlike
                // Minecraft.
                mob.setPos(x, y, z);
                mob.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
                return;
            }
        }
        stop();
    }

    private static boolean free(Level level, double x, int y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
