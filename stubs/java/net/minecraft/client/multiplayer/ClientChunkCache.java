// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;

/** The chunks the client has: those loaded in the server level it shows. */
public class ClientChunkCache {
    private final ServerLevel source;

    public ClientChunkCache(ServerLevel source) {
        this.source = source;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return source.hasChunk(chunkX, chunkZ);
    }
}
