// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/** The view: at the camera entity's eyes, turned as it is. */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    public void setup(Entity entity) {
        this.entity = entity;
        if (entity != null) {
            position = entity.getEyePosition();
            yRot = entity.getYRot();
            xRot = entity.getXRot();
        }
    }

    public boolean isInitialized() {
        return entity != null;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Vector3f getLookVector() {
        Vec3 look = Vec3.directionFromRotation(xRot, yRot);
        return new Vector3f((float) look.x, (float) look.y, (float) look.z);
    }

    /**
     * Only a water block at the eye counts in this stub; the real camera also reports lava and
     * powder snow and checks the fluid's surface height.
     */
    public FogType getFluidInCamera() {
        if (entity == null) {
            return FogType.NONE;
        }
        return entity.level().getBlockState(BlockPos.containing(position)).is(Blocks.WATER) ? FogType.WATER : FogType.NONE;
    }
}
