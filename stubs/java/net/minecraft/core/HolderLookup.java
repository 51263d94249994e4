// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.core;

public interface HolderLookup {
    /** Registry access handed to saved data; the stand-in's registries are static, so it carries nothing. */
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
