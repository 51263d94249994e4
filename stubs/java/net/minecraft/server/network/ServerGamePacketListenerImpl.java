// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.server.network;

import net.minecraft.HostOutput;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's connection; a joined player has no client, so what it is sent is only reported. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
    }

    public boolean hasClient() {
        return client != null;
    }

    public ClientPacketListener client() {
        return client;
    }

    public int latency() {
        return 0;
    }

    public void send(Packet<?> packet) {
        if (client != null) {
            client.handle(packet);
        } else {
            HostOutput.line("packet -> " + player.getGameProfile().getName(), packet.toString());
        }
    }
}
