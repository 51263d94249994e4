// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> BLINDNESS = new Holder.Reference<>(new MobEffect("blindness"));
    public static final Holder<MobEffect> DARKNESS = new Holder.Reference<>(new MobEffect("darkness"));

    private MobEffects() {
    }
}
