package com.lantavia;

import com.lantavia.network.HerobrineNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles shrine discovery and activation, and the player login, logout and
 * respawn hooks for Herobrine state and nightmare sessions.
 */
@EventBusSubscriber(modid = "lantavia")
public final class HerobrineServerEvents
{
    /** A periodic scan catches a shrine quickly without searching every tick. */
    private static final int SHRINE_CHECK_INTERVAL_TICKS = 10;

    /** Size of the search box around the player, in blocks. */
    private static final int SHRINE_HORIZONTAL_SEARCH_RADIUS = 12;
    /**
     * With radii 12 and 6 the box is 25 × 25 × 13, which is 8125 positions per scan for each
     * player.
     */
    private static final int SHRINE_VERTICAL_SEARCH_RADIUS = 6;
    /**
     * 200 ticks is 10 seconds at the normal 20 ticks per second.
     */
    private static final int BLINDNESS_DURATION_TICKS = 200;

    private HerobrineServerEvents()
    {
    }

    /**
     * Searches the immediate area of each player for the first unactivated Herobrine
     * shrine in that player's current dimension.
     *
     * @param event the player tick event (non-server players are ignored)
     */
    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player))
        {
            return;
        }

        // The tick count is per player, so scans are staggered by join time. An interval of 10
        // gives two scans per second.
        if (player.tickCount % SHRINE_CHECK_INTERVAL_TICKS != 0)
        {
            return;
        }

        final ServerLevel level = player.serverLevel();
        final HerobrineWorldData worldData = HerobrineWorldData.get(level.getServer());
        final BlockPos shrineCenter = findUnactivatedShrine(level, player.blockPosition(), worldData);
        if (shrineCenter == null)
        {
            return;
        }

        // The activation effects run only when the world data reports this as the first activation
        // of this dimension and position.
        final boolean firstActivation = worldData.activateShrine(
            level.dimension(),
            shrineCenter,
            level.getServer().overworld().getGameTime()
        );
        if (firstActivation)
        {
            activateShrine(level, shrineCenter);
        }
    }

    /**
     * Recovers a player left in the nightmare and sends the server's Herobrine state
     * to the newly joined player.
     *
     * @param event the login event (non-server players are ignored)
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(final PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            // Recovery runs before the state is sent, so a player found in the nightmare is moved
            // out first.
            HerobrineNightmareSessions.recoverOrphanedPlayer(player);
            final HerobrineWorldData worldData = HerobrineWorldData.get(player.getServer());
            final boolean active = worldData.isHerobrineActive();
            final long activationGameTime = worldData.getOrCreateActivationGameTime(
                player.getServer().overworld().getGameTime()
            );
            HerobrineNetwork.sendActiveState(player, active, activationGameTime);
        }
    }

    /** Returns a player from the nightmare when they disconnect. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            HerobrineNightmareSessions.returnOnLogout(player);
        }
    }

    /** Returns a player from the nightmare when they respawn. */
    @SubscribeEvent
    public static void onPlayerRespawned(final PlayerEvent.PlayerRespawnEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            HerobrineNightmareSessions.returnAfterRespawn(player);
        }
    }

    /**
     * Activates a server-wide shrine event: broadcasts a chat message (with a wording
     * that distinguishes single- and multi-player), notifies clients, and gives every
     * player a temporary Blindness effect and a cosmetic lightning strike nearby.
     */
    private static void activateShrine(final ServerLevel level, final BlockPos shrineCenter)
    {
        final MinecraftServer server = level.getServer();
        // A singleplayer world opened to LAN counts as a server for the wording.
        final boolean singleplayer = server.isSingleplayer() && !server.isPublished();
        final String message = singleplayer
            ? "He who shall not be named spawned in this world"
            : "He who shall not be named spawned in this server";
        server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);

        final long activationGameTime = HerobrineWorldData.get(server)
            .getOrCreateActivationGameTime(server.overworld().getGameTime());
        HerobrineNetwork.sendShrineActivated(server, level.dimension(), shrineCenter, activationGameTime);

        for (final ServerPlayer player : server.getPlayerList().getPlayers())
        {
            // Removing first ensures the new 10-second Blindness applies as given instead of
            // merging with an existing one.
            player.removeEffect(MobEffects.BLINDNESS);
            // Amplifier 0. Ambient, particles and icon are all off.
            player.addEffect(new MobEffectInstance(
                MobEffects.BLINDNESS,
                BLINDNESS_DURATION_TICKS,
                0,
                false,
                false,
                false
            ));
            spawnCosmeticLightningNear(player);
        }

        LantaVia.LOGGER.info("Herobrine shrine activated in {} at {}, {}, {}",
            level.dimension().location(),
            shrineCenter.getX(),
            shrineCenter.getY(),
            shrineCenter.getZ());
    }

    /** Spawns a visual-only lightning bolt a few blocks from the player. */
    private static void spawnCosmeticLightningNear(final ServerPlayer player)
    {
        final ServerLevel level = player.serverLevel();
        final RandomSource random = player.getRandom();
        // The distance ranges from 3 to under 6 blocks. For example, 4.5 at angle 0 puts the bolt
        // at x + 4.5 at the same z.
        final double distance = 3.0D + random.nextDouble() * 3.0D;
        final double angle = random.nextDouble() * Math.PI * 2.0D;
        final double x = player.getX() + Math.cos(angle) * distance;
        final double z = player.getZ() + Math.sin(angle) * distance;

        // create may return null, in which case no bolt is spawned.
        final LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level);
        if (lightning == null)
        {
            return;
        }

        lightning.setPos(x, player.getY(), z);
        // Visual-only: the bolt neither damages nor sets fire.
        lightning.setVisualOnly(true);
        level.addFreshEntity(lightning);
    }

    /**
     * Searches a bounded box around the player for a matching shrine centered on a
     * gold block.
     *
     * @param level the dimension to search
     * @param playerPos the player's current block position
     * @param worldData shrine activation record
     * @return the matching shrine center, or {@code null} if none was found
     */
    private static BlockPos findUnactivatedShrine(
        final ServerLevel level,
        final BlockPos playerPos,
        final HerobrineWorldData worldData
    )
    {
        // Scans y, then x, then z from the lowest corner, and the first match wins. Other shrines
        // in range are found on later scans once this one is recorded.
        for (int yOffset = -SHRINE_VERTICAL_SEARCH_RADIUS; yOffset <= SHRINE_VERTICAL_SEARCH_RADIUS; yOffset++)
        {
            for (int xOffset = -SHRINE_HORIZONTAL_SEARCH_RADIUS; xOffset <= SHRINE_HORIZONTAL_SEARCH_RADIUS; xOffset++)
            {
                for (int zOffset = -SHRINE_HORIZONTAL_SEARCH_RADIUS; zOffset <= SHRINE_HORIZONTAL_SEARCH_RADIUS; zOffset++)
                {
                    final BlockPos center = playerPos.offset(xOffset, yOffset, zOffset);
                    // A single block check filters candidates before the activation lookup and the
                    // full formation check.
                    if (!level.getBlockState(center).is(Blocks.GOLD_BLOCK))
                    {
                        continue;
                    }

                    if (!worldData.isShrineActivated(level.dimension(), center) && isShrine(level, center))
                    {
                        // The position is used as a record key, so an immutable copy is returned.
                        return center.immutable();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Checks the shrine formation: a 3x3 gold block base, netherrack on the center
     * with fire on top, and four redstone torches around the netherrack.
     *
     * @param level the dimension containing the candidate
     * @param center the center gold block of the base
     * @return {@code true} when the exact activation formation is present
     */
    private static boolean isShrine(final ServerLevel level, final BlockPos center)
    {
        // All nine base blocks lie on the same y as the center.
        for (int xOffset = -1; xOffset <= 1; xOffset++)
        {
            for (int zOffset = -1; zOffset <= 1; zOffset++)
            {
                if (!level.getBlockState(center.offset(xOffset, 0, zOffset)).is(Blocks.GOLD_BLOCK))
                {
                    return false;
                }
            }
        }

        if (!level.getBlockState(center.above()).is(Blocks.NETHERRACK))
        {
            return false;
        }
        if (!level.getBlockState(center.above(2)).is(Blocks.FIRE))
        {
            return false;
        }

        // Torches sit on the four sides of the netherrack, above the edge gold blocks. The corner
        // positions are not checked.
        return level.getBlockState(center.offset(0, 1, -1)).is(Blocks.REDSTONE_TORCH)
            && level.getBlockState(center.offset(-1, 1, 0)).is(Blocks.REDSTONE_TORCH)
            && level.getBlockState(center.offset(1, 1, 0)).is(Blocks.REDSTONE_TORCH)
            && level.getBlockState(center.offset(0, 1, 1)).is(Blocks.REDSTONE_TORCH);
    }

}
