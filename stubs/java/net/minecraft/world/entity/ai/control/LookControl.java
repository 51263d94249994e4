// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.HostOutput;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns a mob's head and body toward a looked-at entity, at most the given degrees per tick; reports when it stops being told to. */
public class LookControl {
    private final Mob mob;
    private Entity lookAt;
    private Entity lastReported;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.lookAt = entity;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        if (entity != lastReported) {
            lastReported = entity;
            HostOutput.line("look " + HostOutput.label(mob), HostOutput.name(entity));
        }
    }

    public void tick() {
        if (lookAt == null) {
            if (lastReported != null) {
                lastReported = null;
                HostOutput.line("look " + HostOutput.label(mob), "nothing");
            }
            return;
        }
        double dx = lookAt.getX() - mob.getX();
        double dy = lookAt.getEyeY() - mob.getEyeY();
        double dz = lookAt.getZ() - mob.getZ();
        float wantedYaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float wantedPitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
        // Sets head, body and facing yaw at once, whereas Minecraft's look control turns only the
        // head.
        float yaw = mob.getYHeadRot() + Mth.clamp(Mth.wrapDegrees(wantedYaw - mob.getYHeadRot()), -yMaxRotSpeed, yMaxRotSpeed);
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setYRot(yaw);
        mob.setXRot(mob.getXRot() + Mth.clamp(wantedPitch - mob.getXRot(), -xMaxRotAngle, xMaxRotAngle));
        // Cleared after one tick, so setLookAt must be repeated every tick; Minecraft keeps
        // looking for a short cooldown.
        lookAt = null;
    }
}
