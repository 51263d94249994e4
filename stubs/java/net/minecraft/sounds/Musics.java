// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class Musics {
    /**
     * Holder.direct wraps a fresh, unregistered event here, whereas the game passes the registered
     * music sound holders.
     */
    public static final Music MENU = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("music.menu"))), 20, 600, true);
    public static final Music GAME = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("music.game"))), 12000, 24000, false);

    private Musics() {
    }
}
