package com.lantavia;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Tracks a player's return point while they are inside the nightmare dimension.
 *
 * <p>A nightmare start is only accepted while Herobrine is active or shortly after
 * {@link #authorizeStart(ServerPlayer)}. Completion reports are only honoured for a
 * player with an active session.</p>
 */
@EventBusSubscriber(modid = "lantavia")
public final class HerobrineNightmareSessions
{
    /** Number of server ticks in which an authorized start may be used. */
    private static final int COMMAND_AUTHORIZATION_TICKS = 200;

    /**
     * Keyed by player UUID. An entry exists only from a recorded start until a successful return,
     * and its presence is what every method here treats as an active session. It is kept in memory
     * only.
     */
    private static final Map<UUID, NightmareStart> STARTS = new HashMap<>();
    /**
     * Maps a player UUID to the overworld game time at which its authorization expires. Any start
     * attempt consumes the entry, and so do logout and respawn.
     */
    private static final Map<UUID, Long> AUTHORIZED_STARTS = new HashMap<>();

    /** Utility class; no instances. */
    private HerobrineNightmareSessions()
    {
    }

    /**
     * Starts, finishes, or completes and saves one nightmare chase for a player.
     *
     * @param player the player reporting the state change
     * @param payload payload selecting one of the known lifecycle actions
     */
    public static void handle(final ServerPlayer player, final NightmareChaseStatePayload payload)
    {
        // Any action other than these three is only logged.
        switch (payload.action())
        {
            // Start the nightmare.
            case NightmareChaseStatePayload.STARTED ->
            {
                rememberStart(player);
            }
            // Chase survived.
            case NightmareChaseStatePayload.ESCAPED ->
            {
                // Survival is recorded only when the player was actually returned. A report
                // without a session, or a failed return teleport, records nothing.
                if (finishNightmare(player))
                {
                    HerobrineWorldMemory.recordChaseSurvival(player);
                }
            }
            // Caught: return the player and save the server.
            case NightmareChaseStatePayload.HIT ->
            {
                finishNightmareAndSave(player);
            }
            default -> LantaVia.LOGGER.warn(
                "Ignored unknown nightmare chase action {} from {}",
                payload.action(),
                player.getGameProfile().getName()
            );
        }
    }

    /**
     * Returns a player with an active session to their original position before logout,
     * so they are not saved inside the nightmare dimension.
     *
     * @param player the player disconnecting from the server
     */
    public static void returnOnLogout(final ServerPlayer player)
    {
        // Drops a pending authorization so it cannot be used after the player reconnects.
        AUTHORIZED_STARTS.remove(player.getUUID());
        if (STARTS.containsKey(player.getUUID()))
        {
            returnPlayer(player);
        }
    }

    /**
     * Returns a player with an active session to their original position after a respawn.
     *
     * @param player the respawned player
     */
    public static void returnAfterRespawn(final ServerPlayer player)
    {
        AUTHORIZED_STARTS.remove(player.getUUID());
        if (STARTS.containsKey(player.getUUID()))
        {
            returnPlayer(player);
        }
    }

    /**
     * Allows one nightmare start for this player within a short window, even while
     * Herobrine is not active.
     *
     * @param player the player allowed to enter the nightmare
     */
    public static void authorizeStart(final ServerPlayer player)
    {
        // The expiry is the current tick plus 200. For example, an authorization given at game
        // time 1000 admits a start through tick 1200, since the check uses >=. A second call
        // replaces the earlier expiry.
        AUTHORIZED_STARTS.put(
            player.getUUID(),
            player.getServer().overworld().getGameTime() + COMMAND_AUTHORIZATION_TICKS
        );
    }

    /**
     * Recovers a player found in the nightmare dimension. With a recorded session the
     * player is returned to its start; otherwise they are sent to the overworld spawn.
     *
     * @param player the player who may need recovery
     */
    public static void recoverOrphanedPlayer(final ServerPlayer player)
    {
        if (!player.level().dimension().equals(HerobrineDimensions.NIGHTMARE))
        {
            return;
        }

        // With a recorded session the player goes back to the saved start rather than to spawn.
        if (STARTS.containsKey(player.getUUID()))
        {
            returnPlayer(player);
            return;
        }

        final ServerLevel overworld = player.getServer().overworld();
        // atBottomCenterOf adds 0.5 to x and z and keeps y, so the player lands in the middle of
        // the spawn block.
        final Vec3 spawn = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
        final boolean recovered = player.teleportTo(
            overworld,
            spawn.x,
            spawn.y,
            spawn.z,
            Set.of(),
            player.getYRot(),
            player.getXRot()
        );
        if (recovered)
        {
            LantaVia.LOGGER.warn(
                "Recovered {} from an orphaned nightmare dimension session",
                player.getGameProfile().getName()
            );
        }
        else
        {
            LantaVia.LOGGER.error(
                "Could not recover {} from the orphaned nightmare dimension",
                player.getGameProfile().getName()
            );
        }
    }

    private static boolean finishNightmare(final ServerPlayer player)
    {
        final NightmareStart start = STARTS.get(player.getUUID());
        if (start == null)
        {
            LantaVia.LOGGER.warn(
                "Ignored nightmare completion from {} without an active nightmare session",
                player.getGameProfile().getName()
            );
            return false;
        }

        return returnPlayer(player);
    }

    private static void finishNightmareAndSave(final ServerPlayer player)
    {
        // With no session or a failed return there is no save, but the client still gets a false
        // result.
        if (!finishNightmare(player))
        {
            HerobrineNetwork.sendNightmareSaveComplete(player, false);
            return;
        }

        boolean saved = false;
        try
        {
            // The player has already been returned, so their client may close
            // once it receives this save result.
            saved = player.getServer().saveEverything(
                false,
                true,
                true
            );
        }
        catch (final RuntimeException exception)
        {
            LantaVia.LOGGER.error(
                "Could not safely save after catching {} in the nightmare",
                player.getGameProfile().getName(),
                exception
            );
        }
        HerobrineNetwork.sendNightmareSaveComplete(player, saved);

        if (saved)
        {
            LantaVia.LOGGER.info(
                "Finished the nightmare save for {}; their client may now close",
                player.getGameProfile().getName()
            );
        }
    }

    private static void rememberStart(final ServerPlayer player)
    {
        // Ignoring a repeat keeps the first recorded return point. Overwriting it here would
        // replace that point with the player's current position.
        if (STARTS.containsKey(player.getUUID()))
        {
            LantaVia.LOGGER.warn(
                "Ignored duplicate nightmare start from {}",
                player.getGameProfile().getName()
            );
            return;
        }

        // The player is inside with no session. Recording a start now would make the nightmare
        // itself the return point, so the player is recovered instead.
        if (player.level().dimension().equals(HerobrineDimensions.NIGHTMARE))
        {
            LantaVia.LOGGER.warn(
                "Recovered {} after receiving a nightmare start while already inside it",
                player.getGameProfile().getName()
            );
            recoverOrphanedPlayer(player);
            return;
        }

        final long currentGameTime = player.getServer().overworld().getGameTime();
        // remove consumes the authorization even when it has expired or Herobrine is already
        // active. One authorization covers one attempt.
        final Long authorizationExpiry = AUTHORIZED_STARTS.remove(player.getUUID());
        final boolean commandAuthorized = authorizationExpiry != null && authorizationExpiry >= currentGameTime;
        if (!HerobrineWorldData.get(player.getServer()).isHerobrineActive() && !commandAuthorized)
        {
            LantaVia.LOGGER.warn(
                "Ignored unauthorized nightmare start from {}",
                player.getGameProfile().getName()
            );
            return;
        }

        // The dimension is checked before recording, so an unavailable dimension leaves no session
        // behind.
        final ServerLevel nightmare = player.getServer().getLevel(HerobrineDimensions.NIGHTMARE);
        if (nightmare == null)
        {
            LantaVia.LOGGER.error(
                "Could not start a nightmare for {}: dimension {} is unavailable",
                player.getGameProfile().getName(),
                HerobrineDimensions.NIGHTMARE.location()
            );
            return;
        }

        // The current dimension, position and rotation are captured before the teleport moves the
        // player.
        STARTS.put(
            player.getUUID(),
            new NightmareStart(
                player.level().dimension(),
                player.position(),
                player.getYRot(),
                player.getXRot()
            )
        );

        final Vec3 destination = HerobrineNightmareArena.destination(player.getUUID());
        // Pitch 0 makes the player arrive looking level. Yaw is kept from the current facing.
        final boolean teleported = player.teleportTo(
            nightmare,
            destination.x,
            destination.y,
            destination.z,
            Set.of(),
            player.getYRot(),
            0.0F
        );
        if (!teleported)
        {
            // Rolls back the session so that a failed entry is not treated as active.
            STARTS.remove(player.getUUID());
            LantaVia.LOGGER.error(
                "Could not teleport {} into the nightmare dimension",
                player.getGameProfile().getName()
            );
        }
    }

    private static boolean returnPlayer(final ServerPlayer player)
    {
        final NightmareStart start = STARTS.get(player.getUUID());
        if (start == null)
        {
            LantaVia.LOGGER.warn(
                "Could not return {} from a nightmare: no start was recorded",
                player.getGameProfile().getName()
            );
            return false;
        }

        ServerLevel level = player.getServer().getLevel(start.dimension());
        Vec3 position = start.position();
        // Falls back to the overworld spawn when the recorded dimension is no longer available.
        if (level == null)
        {
            LantaVia.LOGGER.warn(
                "Original nightmare dimension {} is unavailable for {}; using the overworld spawn",
                start.dimension().location(),
                player.getGameProfile().getName()
            );
            level = player.getServer().overworld();
            position = Vec3.atBottomCenterOf(level.getSharedSpawnPos());
        }

        final boolean teleported = player.teleportTo(
            level,
            position.x,
            position.y,
            position.z,
            Set.of(),
            start.yaw(),
            start.pitch()
        );
        // The session stays recorded, so a later logout, respawn or login can retry the return.
        if (!teleported)
        {
            LantaVia.LOGGER.error(
                "Could not return {} from the nightmare; the session remains recoverable",
                player.getGameProfile().getName()
            );
            return false;
        }

        STARTS.remove(player.getUUID());
        LantaVia.LOGGER.info(
            "Returned {} from the nightmare to {}",
            player.getGameProfile().getName(),
            level.dimension().location()
        );
        return true;
    }

    /** Drops unfinished sessions and authorizations without moving any player. */
    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event)
    {
        if (!STARTS.isEmpty())
        {
            LantaVia.LOGGER.debug(
                "Cleared {} unfinished nightmare session(s) during server shutdown",
                STARTS.size()
            );
        }
        // Sessions are not persisted. A player left inside the nightmare is picked up by
        // recoverOrphanedPlayer on a later login.
        STARTS.clear();
        AUTHORIZED_STARTS.clear();
    }

    /** Original world position and rotation saved before the warp. */
    private record NightmareStart(
        ResourceKey<Level> dimension,
        Vec3 position,
        float yaw,
        float pitch
    )
    {
    }
}
