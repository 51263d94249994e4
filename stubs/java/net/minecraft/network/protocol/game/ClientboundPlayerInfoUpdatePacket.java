// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Adds or updates tab-list entries; each entry reads its latency from the player's connection. */
public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientPacketListener> {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        // The game takes getTabListDisplayName, which can be null, not getDisplayName, and its
        // entries also hold the player's chat session.
        this.entries = players.stream().map(player -> new Entry(player.getUUID(), player.getGameProfile(), true,
                player.connection.latency(), player.gameMode(), player.getDisplayName())).toList();
    }

    public EnumSet<Action> actions() {
        return actions;
    }

    public List<Entry> entries() {
        return entries;
    }

    @Override
    public String toString() {
        return "player_info_update " + entries.stream().map(entry -> entry.profile().getName()).toList();
    }

    public enum Action {
        ADD_PLAYER,
        INITIALIZE_CHAT,
        UPDATE_GAME_MODE,
        UPDATE_LISTED,
        UPDATE_LATENCY,
        UPDATE_DISPLAY_NAME
    }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode, Component displayName) {
    }
}
