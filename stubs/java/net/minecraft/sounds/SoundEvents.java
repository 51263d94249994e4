// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sound events the mod plays. */
public final class SoundEvents {
    public static final SoundEvent ELDER_GUARDIAN_CURSE = create("entity.elder_guardian.curse");
    public static final SoundEvent STONE_STEP = create("block.stone.step");
    public static final SoundEvent WARDEN_HEARTBEAT = create("entity.warden.heartbeat");
    public static final SoundEvent FIRE_EXTINGUISH = create("block.fire.extinguish");
    public static final SoundEvent PLAYER_HURT = create("entity.player.hurt");
    /**
     * These references wrap unregistered events, whereas the game's references come from the sound
     * event registry.
     */
    public static final Holder.Reference<SoundEvent> AMBIENT_CAVE = new Holder.Reference<>(create("ambient.cave"));
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = new Holder.Reference<>(create("ui.button.click"));

    private SoundEvents() {
    }

    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
