// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block;

/** Ids of the level events that Level.levelEvent takes. */
public final class LevelEvent {
    /** The break particles and sound of the block whose id goes with it. */
    public static final int PARTICLES_DESTROY_BLOCK = 2001;

    private LevelEvent() {
    }
}
