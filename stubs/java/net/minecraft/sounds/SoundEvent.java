// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        // Equality here rests on the location alone, because this stub stores no fixed range.
        return other instanceof SoundEvent event && event.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}
