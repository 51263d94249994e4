// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    MUSIC,
    BLOCKS,
    HOSTILE,
    PLAYERS,
    AMBIENT
}
