/*
 * Registers every custom payload with its codec and handler, and offers static senders for each
 * direction. Six payload types go server to client and feed HerobrineClientState or
 * HerobrineClientEvents. Two go client to server and reach HerobrineNightmareSessions and
 * HerobrineMobControlEvents with the sending ServerPlayer. registerPayloadHandlers must run during
 * the registration event before any sender is used. The nightmare-chase senders also authorize a
 * server-side session before the client is told to start it.
 */
package com.lantavia.network;

import com.lantavia.HerobrineMobControlEvents;
import com.lantavia.HerobrineNightmareSessions;
import com.lantavia.client.HerobrineClientEvents;
import com.lantavia.client.HerobrineClientState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class HerobrineNetwork {
    /**
     * Both sides register under this string. Client and server must agree on it, so it should
     * change whenever any payload's fields or order change.
     */
    private static final String NETWORK_VERSION = "7";

    private HerobrineNetwork() {
    }

    public static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);

        // The first three client handlers call client code directly. The later handlers wrap their
        // work in context.enqueueWork, which defers it to the game thread.
        registrar.playToClient(
                HerobrineActivePayload.TYPE,
                HerobrineActivePayload.STREAM_CODEC,
                (payload, context) -> HerobrineClientState.setActive(
                        payload.active(),
                        payload.activationGameTime()));

        registrar.playToClient(
                ShrineActivatedPayload.TYPE,
                ShrineActivatedPayload.STREAM_CODEC,
                (payload, context) -> HerobrineClientState.onShrineActivated(
                        payload.shrineDimension(),
                        payload.shrineCenter(),
                        payload.activationGameTime()));

        registrar.playToClient(
                TriggerHorrorEventPayload.TYPE,
                TriggerHorrorEventPayload.STREAM_CODEC,
                (payload, context) -> {
                    // showFeedback set by sendTriggeredEvent routes to the command path. The flag
                    // set by sendDirectedEvent routes to the directed path. The event name is
                    // forwarded unchanged in both cases.
                    if (payload.showFeedback()) {
                        HerobrineClientEvents.triggerCommandEvent(payload.eventName());
                    } else {
                        HerobrineClientEvents.triggerDirectedEvent(payload.eventName());
                    }
                });

        registrar.playToClient(
                NightmareSaveCompletePayload.TYPE,
                NightmareSaveCompletePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> HerobrineClientEvents.onNightmareSaveComplete(payload.saved())));

        registrar.playToClient(
                MobControlHerobrinePayload.TYPE,
                MobControlHerobrinePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> HerobrineClientEvents.onMobControlHerobrine(payload)));

        registrar.playToClient(
                ControlledMobStatePayload.TYPE,
                ControlledMobStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> HerobrineClientEvents.onControlledMobState(payload)));

        // Client-to-server handlers cast context.player() to ServerPlayer, because on the server
        // that is the connection's player. They hand it to the session logic together with the
        // payload.
        registrar.playToServer(
                NightmareChaseStatePayload.TYPE,
                NightmareChaseStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> HerobrineNightmareSessions.handle(
                                (ServerPlayer) context.player(),
                                payload)));

        registrar.playToServer(
                MobControlHitPayload.TYPE,
                MobControlHitPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> HerobrineMobControlEvents.handleHit(
                                (ServerPlayer) context.player(),
                                payload)));
    }

    public static void sendActiveState(ServerPlayer player, boolean active, long activationGameTime) {
        PacketDistributor.sendToPlayer(player, new HerobrineActivePayload(active, activationGameTime));
    }

    /**
     * Broadcasts the active state to all players, but sends shrine visuals only to nearby ones.
     * The payload is built once and reused for each of them.
     */
    public static void sendShrineActivated(
            MinecraftServer server,
            ResourceKey<Level> shrineDimension,
            BlockPos shrineCenter,
            long activationGameTime) {
        ShrineActivatedPayload payload = new ShrineActivatedPayload(
                shrineDimension.location(),
                shrineCenter,
                activationGameTime);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Sent to every online player in any dimension, before the distance check.
            sendActiveState(player, true, activationGameTime);
            // The distance is measured from the centre of the shrine block, hence the 0.5 offset.
            // With the centre at (0,64,0) and a player at (10,70,10), the offsets are 9.5, 5.5 and
            // 9.5. The squared distance is then 90.25+30.25+90.25 = 210.75, and the player gets
            // the visuals.
            double dx = player.getX() - (shrineCenter.getX() + 0.5D);
            double dy = player.getY() - (shrineCenter.getY() + 0.5D);
            double dz = player.getZ() - (shrineCenter.getZ() + 0.5D);
            // Only players within 64 blocks in the same dimension get the shrine visuals
            if (player.level().dimension().equals(shrineDimension)
                    && (dx * dx + dy * dy + dz * dz) <= 4096.0D) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * Sends an event with feedback enabled. For the two nightmare-chase names, matched exactly and
     * case-sensitively, authorizeStart runs before the packet leaves. That ensures authorization
     * is in place before the client can reply. A null name throws at equals.
     */
    public static void sendTriggeredEvent(ServerPlayer player, String eventName) {
        if (eventName.equals("nightmare_chase")
                || eventName.equals("nightmare_chase_retaliation")) {
            HerobrineNightmareSessions.authorizeStart(player);
        }
        PacketDistributor.sendToPlayer(player, new TriggerHorrorEventPayload(eventName, true));
    }

    /**
     * Same authorization rule as sendTriggeredEvent, but showFeedback is false, so the client
     * takes the directed path.
     */
    public static void sendDirectedEvent(ServerPlayer player, String eventName) {
        if (eventName.equals("nightmare_chase")
                || eventName.equals("nightmare_chase_retaliation")) {
            HerobrineNightmareSessions.authorizeStart(player);
        }
        PacketDistributor.sendToPlayer(player, new TriggerHorrorEventPayload(eventName, false));
    }

    /**
     * Client-side sender. The server routes the action code to HerobrineNightmareSessions.handle
     * for the sending player. The codes are the constants defined on NightmareChaseStatePayload.
     */
    public static void sendNightmareState(int action) {
        PacketDistributor.sendToServer(new NightmareChaseStatePayload(action));
    }

    public static void sendNightmareSaveComplete(ServerPlayer player, boolean saved) {
        PacketDistributor.sendToPlayer(player, new NightmareSaveCompletePayload(saved));
    }

    /**
     * Converts the dimension key to its location and unpacks the position into three doubles. The
     * client therefore receives plain values rather than game objects.
     */
    public static void sendMobControlHerobrine(
            ServerPlayer player,
            int eventId,
            int action,
            ResourceKey<Level> dimension,
            Vec3 position) {
        PacketDistributor.sendToPlayer(player, new MobControlHerobrinePayload(
                eventId,
                action,
                dimension.location(),
                position.x,
                position.y,
                position.z));
    }

    /**
     * Sends the same spawn, move or remove message to every online player whatever their
     * dimension. The dimension travels inside the payload for the client to compare.
     */
    public static void sendMobControlHerobrine(
            MinecraftServer server,
            int eventId,
            int action,
            ResourceKey<Level> dimension,
            Vec3 position) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendMobControlHerobrine(player, eventId, action, dimension, position);
        }
    }

    public static void sendControlledMobState(
            ServerPlayer player,
            ResourceKey<Level> dimension,
            int entityId,
            boolean controlled) {
        PacketDistributor.sendToPlayer(player, new ControlledMobStatePayload(
                dimension.location(),
                entityId,
                controlled));
    }

    /**
     * Broadcasts the controlled flag to every online player regardless of dimension, one packet
     * per player through the single-player overload.
     */
    public static void sendControlledMobState(
            MinecraftServer server,
            ResourceKey<Level> dimension,
            int entityId,
            boolean controlled) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendControlledMobState(player, dimension, entityId, controlled);
        }
    }

    /**
     * Client-side sender for a hit on the controlled figure. projectileEntityId is
     * MobControlHitPayload.MELEE when no projectile was involved.
     */
    public static void sendMobControlHit(int eventId, int projectileEntityId) {
        PacketDistributor.sendToServer(new MobControlHitPayload(eventId, projectileEntityId));
    }
}
