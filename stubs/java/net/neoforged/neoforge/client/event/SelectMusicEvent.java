// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

/** Posted when the client picks its music; a listener may replace the choice, or clear it with null. */
public class SelectMusicEvent extends Event {
    private final SoundInstance playingMusic;
    private Music music;

    public SelectMusicEvent(Music music, SoundInstance playingMusic) {
        this.music = music;
        this.playingMusic = playingMusic;
    }

    public SoundInstance getPlayingMusic() {
        return playingMusic;
    }

    public Music getMusic() {
        return music;
    }

    public void overrideMusic(Music music) {
        this.music = music;
    }
}
