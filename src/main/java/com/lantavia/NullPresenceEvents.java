/*
 * Adds a fake player named Null on the server once the overworld's day time reaches
 * NULL_JOIN_TIME. The tick handler then broadcasts a yellow join line and sends each online player
 * a player-info packet that adds Null to their tab list, and players who log in later get the same
 * entry. Chat lines that mention "null" as a standalone word queue the speaker's UUID. On the next
 * server tick, Null posts a fixed reply and the speaker's health is halved, never below 1. The
 * joined flag lives in HerobrineWorldData; the fake ServerPlayer and the reply queue are static
 * and are cleared when the server stops.
 */
package com.lantavia;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lantavia")
public final class NullPresenceEvents {
    private static final UUID NULL_UUID = UUID.fromString("0f1a6432-6a78-4d5d-a217-d44a6e61c108");
    /**
     * Compared with overworld day time, so Null joins once the clock reaches the end of the first
     * 24000-tick day.
     */
    private static final long NULL_JOIN_TIME = 24000L;
    /**
     * Case-insensitive, and "null" must not touch a letter, digit or underscore on either side:
     * "NULL?" and "hey null" match, while "nullify" and "a_null" do not.
     */
    private static final Pattern NULL_MENTION = Pattern.compile("(?i)(?<![a-z0-9_])null(?![a-z0-9_])");
    private static final Component NULL_REPLY = Component.literal("<Null> im not the Null from the Broken Script dont get it confused just for that half your health taken.");
    /**
     * ADD_PLAYER introduces the profile to the client, and the other actions fill in game mode,
     * listed flag, latency and display name from the same fake player.
     */
    private static final EnumSet<ClientboundPlayerInfoUpdatePacket.Action> NULL_TAB_ACTIONS = EnumSet.of(
            ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY,
            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME);
    /**
     * The server the cached fake player was built for, compared by identity so that a different
     * server instance gets a fresh fake player.
     */
    private static MinecraftServer cachedServer;
    private static ServerPlayer nullTabProfile;

    /**
     * A set, so a player who mentions Null several times before the next tick gets one reply;
     * insertion order keeps replies in mention order.
     */
    private static final Set<UUID> PENDING_REPLIES = new LinkedHashSet<>();

    private NullPresenceEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Queued replies are handled before the once-per-second throttle below, so they go out on
        // the very next tick rather than up to 20 ticks later.
        if (!PENDING_REPLIES.isEmpty()) {
            for (UUID speakerId : List.copyOf(PENDING_REPLIES)) {
                respondToNullMention(server, speakerId);
            }
            PENDING_REPLIES.clear();
        }
        // The join check runs only on every 20th game tick.
        if (server.overworld().getGameTime() % 20L != 0L) {
            return;
        }
        if (server.getPlayerList().getPlayers().isEmpty()) {
            return;
        }
        HerobrineWorldData worldData = HerobrineWorldData.get(server);
        // Short-circuiting means markNullJoined is called only when the saved flag is unset and
        // the time has come, and its result also gates the broadcast.
        if (!worldData.hasNullJoined() && server.overworld().getDayTime() >= NULL_JOIN_TIME && worldData.markNullJoined()) {
            // Reuses the vanilla join translation key, so the line looks like a normal "joined the
            // game" message.
            Component joinMessage = Component.translatable(
                    "multiplayer.player.joined",
                    Component.literal("Null")).withStyle(ChatFormatting.YELLOW);
            server.getPlayerList().broadcastSystemMessage(joinMessage, false);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                sendNullTabEntry(server, player);
            }
            LantaVia.LOGGER.info("Null joined after the first Minecraft day");
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.getServer();
        // The tab entry exists only on each client, so anyone connecting after the join needs it
        // sent again.
        if (HerobrineWorldData.get(server).hasNullJoined()) {
            sendNullTabEntry(server, player);
        }
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer speaker = event.getPlayer();
        MinecraftServer server = speaker.getServer();
        if (!HerobrineWorldData.get(server).hasNullJoined()) {
            return;
        }
        // The event is not canceled, so the player's original message is still posted.
        if (!NULL_MENTION.matcher(event.getRawText()).find()) {
            return;
        }

        // Only the UUID is stored; the reply and damage happen in onServerTick.
        PENDING_REPLIES.add(speaker.getUUID());
    }

    private static void respondToNullMention(MinecraftServer server, UUID speakerId) {
        ServerPlayer speaker = server.getPlayerList().getPlayer(speakerId);
        // A speaker who logged out or died before the tick gets no reply, and their entry is
        // dropped when the queue is cleared.
        if (speaker == null || !speaker.isAlive()) {
            return;
        }
        server.getPlayerList().broadcastSystemMessage(NULL_REPLY, false);
        float currentHealth = speaker.getHealth();
        // Examples: 20 becomes 10, 1.5 becomes max(1, 0.75) = 1, and 1.0 or less is left as is, so
        // this never kills.
        float reducedHealth = currentHealth <= 1.0F ? currentHealth : Math.max(1.0F, currentHealth * 0.5F);
        // The hurt effect and sound play only when health actually dropped.
        if (reducedHealth < currentHealth) {
            speaker.setHealth(reducedHealth);
            speaker.serverLevel().broadcastEntityEvent(speaker, (byte) 2);
            speaker.serverLevel().playSound(null, speaker.getX(), speaker.getY(), speaker.getZ(),
                    SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0F, 0.75F);
        }
    }

    private static void sendNullTabEntry(MinecraftServer server, ServerPlayer recipient) {
        ServerPlayer fakeNull = getNullTabProfile(server);
        // The packet entry reads its latency from the player's connection, so the fake player borrows one.
        fakeNull.connection = recipient.connection;
        recipient.connection.send(new ClientboundPlayerInfoUpdatePacket(NULL_TAB_ACTIONS, List.of(fakeNull)));
    }

    /**
     * Built lazily and reused for every recipient; the shown code never adds this ServerPlayer to
     * the world or the player list.
     */
    private static ServerPlayer getNullTabProfile(MinecraftServer server) {
        if (cachedServer != server || nullTabProfile == null) {
            cachedServer = server;
            nullTabProfile = new ServerPlayer(server, server.overworld(), new GameProfile(NULL_UUID, "Null"), ClientInformation.createDefault());
        }
        return nullTabProfile;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing here means the next server started in the same game session gets a new fake
        // player and no replies left over from the old one.
        cachedServer = null;
        nullTabProfile = null;
        PENDING_REPLIES.clear();
    }
}
