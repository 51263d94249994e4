// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

/**
 * Carries only the player and packet listener; NeoForge's event also gives the game mode
 * controller.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;
    private final ClientPacketListener connection;

    protected ClientPlayerNetworkEvent(LocalPlayer player, ClientPacketListener connection) {
        this.player = player;
        this.connection = connection;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player, ClientPacketListener connection) {
            super(player, connection);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player, ClientPacketListener connection) {
            super(player, connection);
        }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        private final LocalPlayer oldPlayer;

        /**
         * NeoForge also offers getNewPlayer; here the new player comes only from getPlayer.
         */
        public Clone(LocalPlayer oldPlayer, LocalPlayer newPlayer, ClientPacketListener connection) {
            super(newPlayer, connection);
            this.oldPlayer = oldPlayer;
        }

        public LocalPlayer getOldPlayer() {
            return oldPlayer;
        }
    }
}
