// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A bolt that lasts a moment; a visual-only one neither hurts nor sets fire, and the stand-in models no other kind. */
public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= 10 && !level.isClientSide) {
            discard();
        }
    }
}
