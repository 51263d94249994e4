// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = new Holder.Reference<>(new Attribute("generic.max_health"));
    public static final Holder<Attribute> MOVEMENT_SPEED = new Holder.Reference<>(new Attribute("generic.movement_speed"));

    private Attributes() {
    }
}
