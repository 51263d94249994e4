// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.HostOutput;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players online; each one's dimension, position, rotation, health and inventory are kept in <world>/playerdata. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators live only in this in-memory set of UUIDs with no permission level, unlike the
     * game, which keeps them with levels in ops.json.
     */
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equals(name)).findFirst().orElse(null);
    }

    public boolean isOp(GameProfile profile) {
        return operators.contains(profile.getId());
    }

    /**
     * The overlay flag is ignored and every message goes to chat; the game shows overlay messages
     * on the action bar instead.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : List.copyOf(players)) {
            player.sendSystemMessage(message);
        }
    }

    /** Logs a player in: restores its saved place, fills tab lists and fires PlayerLoggedInEvent. */
    public ServerPlayer placeNewPlayer(GameProfile profile, ClientPacketListener client, boolean operator) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(player, client);
        if (operator) {
            operators.add(profile.getId());
        }
        ServerLevel level = load(player);
        level.addFreshEntity(player);
        level.loadChunksAround(player.chunkPosition());
        if (client != null) {
            client.joinWorld(player);
        }
        players.add(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions = EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED);
        for (ServerPlayer other : players) {
            other.connection.send(new ClientboundPlayerInfoUpdatePacket(actions, List.of(player)));
        }
        player.connection.send(new ClientboundPlayerInfoUpdatePacket(actions, players.stream().filter(other -> other != player).toList()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs a player out: fires PlayerLoggedOutEvent, saves it and takes it out of the world. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.serverLevel().removePlayer(player);
        players.remove(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
        for (ServerPlayer other : players) {
            other.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID())));
        }
        if (player.connection.hasClient()) {
            player.connection.client().leaveWorld();
        }
    }

    public void removeAll() {
        List.copyOf(players).forEach(this::remove);
    }

    /** Brings a dead player back at the world spawn and fires PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        player.restoreAfterDeath();
        // Respawn always lands at the overworld's shared spawn, with yaw and pitch of zero; the
        // game first tries the player's bed or respawn anchor.
        Vec3 spawn = Vec3.atBottomCenterOf(server.overworld().getSharedSpawnPos());
        player.teleportTo(server.overworld(), spawn.x, spawn.y, spawn.z, Set.of(), 0.0F, 0.0F);
        if (player.connection.hasClient()) {
            player.connection.client().respawn(player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    private Path file(ServerPlayer player) {
        return server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    /**
     * Only dimension, position, rotation, health and inventory are written, whereas the game saves
     * the player's full entity data.
     */
    private void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", player.serverLevel().dimension().location().toString());
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(player.getX()));
        pos.add(DoubleTag.valueOf(player.getY()));
        pos.add(DoubleTag.valueOf(player.getZ()));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(player.getYRot()));
        rotation.add(FloatTag.valueOf(player.getXRot()));
        tag.put("Rotation", rotation);
        tag.putFloat("Health", player.getHealth());
        tag.put("Inventory", player.getInventory().save(new ListTag()));
        try {
            Files.createDirectories(file(player).getParent());
            NbtIo.writeCompressed(tag, file(player));
        } catch (IOException exception) {
            throw new IllegalStateException("Could not save player " + player.getGameProfile().getName(), exception);
        }
    }

    private ServerLevel load(ServerPlayer player) {
        Vec3 spawn = Vec3.atBottomCenterOf(server.overworld().getSharedSpawnPos());
        player.moveTo(spawn.x, spawn.y, spawn.z, 0.0F, 0.0F);
        if (!Files.isRegularFile(file(player))) {
            return server.overworld();
        }
        try {
            CompoundTag tag = NbtIo.readCompressed(file(player));
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
            if (level == null) {
                return server.overworld();
            }
            player.setLevel(level);
            // List types 6 and 5 are the NBT double and float tags and 10 is compound, matching
            // what save writes.
            ListTag pos = tag.getList("Pos", 6);
            ListTag rotation = tag.getList("Rotation", 5);
            player.moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rotation.getFloat(0), rotation.getFloat(1));
            player.setHealth(tag.getFloat("Health"));
            player.getInventory().load(tag.getList("Inventory", 10));
            return level;
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read player " + player.getGameProfile().getName(), exception);
        }
    }
}
