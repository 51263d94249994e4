// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final Vec3 position;

    /**
     * Volume and pitch are dropped here, unlike Minecraft, which keeps them on the sound instance.
     */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, Vec3 position) {
        this.location = sound.getLocation();
        this.source = source;
        this.position = position;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, null);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch, float volume) {
        return forUI(sound.value(), pitch, volume);
    }

    public static SimpleSoundInstance forMusic(SoundEvent sound) {
        return new SimpleSoundInstance(sound, SoundSource.MUSIC, 1.0F, 1.0F, null);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }

    @Override
    public Vec3 position() {
        return position;
    }
}
