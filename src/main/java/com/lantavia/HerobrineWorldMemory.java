/*
 * Drives one-time and recurring events on the server from the saved world record. The tick handler
 * runs on every twentieth overworld tick while anyone is online. On each run it fires a fake lag
 * warning once the escalation stage reaches 3, fires the final event once its countdown has
 * passed, and checks sleeping players for the doppelganger. Logging in greets each player recorded
 * as a past survivor once per world, and `recordChaseSurvival` starts the final countdown and may
 * leave a grave. The two static maps hold per-player sleep counts and cooldowns in memory only and
 * are cleared when the server stops.
 */
package com.lantavia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lantavia")
public final class HerobrineWorldMemory {
    /**
     * Health is in half-hearts, so 6 is three hearts or fewer.
     */
    private static final int LOW_HEALTH_THRESHOLD = 6;
    private static final int GRAVE_SEARCH_ATTEMPTS = 32;
    private static final int BROADCAST_MIN_ESCALATION_STAGE = 3;
    /**
     * 20 × 10800 = 216000 ticks, which is three hours at 20 ticks per second.
     */
    private static final long FINAL_EVENT_DELAY_TICKS = 20L * 10800L;
    private static final int FINAL_EVENT_PIT_RADIUS = 4;
    private static final int FINAL_EVENT_PIT_DEPTH = 14;
    /**
     * Counts tick-handler passes, so a player must be asleep across three consecutive 20-tick
     * passes.
     */
    private static final int SLEEP_TRIGGER_CHECKS = 3;
    private static final int DOPPELGANGER_CHANCE_PERCENT = 20;
    /**
     * 24000 ticks is one in-game day.
     */
    private static final long DOPPELGANGER_COOLDOWN_TICKS = 24000L;
    private static final Map<UUID, Integer> SLEEP_CHECK_COUNTS = new HashMap<>();
    private static final Map<UUID, Long> DOPPELGANGER_NEXT_ELIGIBLE = new HashMap<>();

    private HerobrineWorldMemory() {
    }

    /**
     * Records survival in the progress file and starts the final countdown, which does nothing
     * after the first call. A grave is placed only when health is at most the threshold.
     */
    public static void recordChaseSurvival(ServerPlayer player) {
        HerobrineProgressFile.markSurvived(player.getUUID());
        MinecraftServer server = player.getServer();

        if (server != null) {
            HerobrineWorldData data = HerobrineWorldData.get(server);
            // Uses the overworld clock, the same one the tick handler compares against.
            data.startFinalEventCountdown(server.overworld().getGameTime());
        }

        if (player.getHealth() <= LOW_HEALTH_THRESHOLD) {
            placeGraveMarker(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!HerobrineProgressFile.hasEverSurvivedNightmare(player.getUUID())) {
            return;
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return;
        }

        HerobrineWorldData data = HerobrineWorldData.get(server);

        // Returns false for a player already welcomed, so the message is sent at most once per
        // player per world.
        if (!data.markWelcomedReturningPlayer(player.getUUID())) {
            return;
        }

        player.sendSystemMessage(Component.literal("<Herobrine> " + player.getGameProfile().getName() + "... you again?").withStyle(ChatFormatting.DARK_RED));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        // This gate also paces the sleep counters and the countdown checks to once per 20 ticks.
        if (server.overworld().getGameTime() % 20L != 0L) {
            return;
        }

        // With nobody online nothing runs, but the time conditions stay true, so pending events
        // fire on the first pass after someone joins.
        if (server.getPlayerList().getPlayers().isEmpty()) {
            return;
        }

        HerobrineWorldData data = HerobrineWorldData.get(server);
        long currentGameTime = server.overworld().getGameTime();

        if (data.isHerobrineActive()
                && !data.hasBroadcastFired()
                && data.getEscalationStage(currentGameTime) >= BROADCAST_MIN_ESCALATION_STAGE) {
            fireBroadcast(server);
        }

        long finalEventStart = data.getFinalEventStartGameTime();

        // Example: a countdown started at 50000 fires on the first pass at or after game time
        // 266000.
        if (finalEventStart >= 0L
                && !data.hasFinalEventFired()
                && currentGameTime - finalEventStart >= FINAL_EVENT_DELAY_TICKS) {
            triggerFinalEvent(server);
        }

        tickDoppelganger(server, data, currentGameTime);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static maps would otherwise outlive the server in the same process and carry counts and
        // cooldowns into the next one.
        SLEEP_CHECK_COUNTS.clear();
        DOPPELGANGER_NEXT_ELIGIBLE.clear();
    }

    private static void fireBroadcast(MinecraftServer server) {
        HerobrineWorldData data = HerobrineWorldData.get(server);

        // Guards against a second broadcast even if this is reached twice.
        if (!data.markBroadcastFired()) {
            return;
        }

        // Epoch milliseconds are UTC, so this prints UTC time of day, with hours taken mod 24.
        long now = System.currentTimeMillis();
        String time = String.format("%02d:%02d:%02d",
                now / (1000 * 60 * 60) % 24,
                now / (1000 * 60) % 60,
                now / 1000 % 60
        );

        Component broadcast = Component.literal("[" + time + "] [Server thread/WARN]: Can't keep up! Something is behind. Skipping 0 tick(s)")
                .withStyle(ChatFormatting.GRAY);

        server.getPlayerList().broadcastSystemMessage(broadcast, false);
        LantaVia.LOGGER.info("The Broadcast fired");
    }

    private static void triggerFinalEvent(MinecraftServer server) {
        HerobrineWorldData data = HerobrineWorldData.get(server);
        List<ServerPlayer> players = server.getPlayerList().getPlayers().stream()
                .filter(player -> !player.isSpectator())
                .filter(player -> !player.level().dimension().equals(HerobrineDimensions.NIGHTMARE))
                .toList();

        // Returning before marking keeps the one-shot unused, so the event retries on the next
        // pass when an eligible player exists.
        if (players.isEmpty()) {
            return;
        }

        ServerPlayer target = players.get(server.overworld().getRandom().nextInt(players.size()));

        // Marked only after a target is found. A false return means it already fired.
        if (!data.markFinalEventFired()) {
            return;
        }

        ServerLevel level = target.serverLevel();
        Component finalMessage = Component.literal("<Herobrine> " + target.getGameProfile().getName() + ", i told you. this was always going to happen.").withStyle(ChatFormatting.DARK_RED);

        server.getPlayerList().broadcastSystemMessage(finalMessage, false);
        carveFinalScar(level, target.blockPosition());
        // 100 ticks (5 seconds) of Darkness at amplifier 0, with particles and icon hidden.
        target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 5 * 20, 0, false, false, false));
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 1.5F, 0.6F);
        LantaVia.LOGGER.info("The one-time final event fired near {}", target.getGameProfile().getName());
    }

    /**
     * Clears a disc of radius 4: offsets with x² + z² ≤ 16 pass, so (4,0) is cut and (3,3), at 18,
     * is kept. It runs from the surface down at most 14 blocks, which is up to 15 layers, and then
     * sets crying obsidian at the bottom centre.
     */
    private static void carveFinalScar(ServerLevel level, BlockPos center) {
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ());
        // The top stays at least 2 below the max build height, and the bottom stays at least 2
        // above the minimum.
        int topY = Math.min(surfaceY, level.getMaxBuildHeight() - 2);
        int bottomY = Math.max(level.getMinBuildHeight() + 2, topY - FINAL_EVENT_PIT_DEPTH);

        for (int y = topY; y >= bottomY; y--) {
            for (int xOffset = -FINAL_EVENT_PIT_RADIUS; xOffset <= FINAL_EVENT_PIT_RADIUS; xOffset++) {
                for (int zOffset = -FINAL_EVENT_PIT_RADIUS; zOffset <= FINAL_EVENT_PIT_RADIUS; zOffset++) {
                    if (xOffset * xOffset + zOffset * zOffset > FINAL_EVENT_PIT_RADIUS * FINAL_EVENT_PIT_RADIUS) {
                        continue;
                    }

                    BlockPos target = new BlockPos(center.getX() + xOffset, y, center.getZ() + zOffset);

                    // Unloaded chunks are skipped rather than loaded.
                    if (level.isOutsideBuildHeight(target) || !level.hasChunk(target.getX() >> 4, target.getZ() >> 4)) {
                        continue;
                    }

                    // Blocks that hold a block entity are left in place.
                    if (level.getBlockEntity(target) == null) {
                        level.setBlockAndUpdate(target, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        BlockPos markerPos = new BlockPos(center.getX(), bottomY, center.getZ());

        if (!level.isOutsideBuildHeight(markerPos) && level.hasChunk(markerPos.getX() >> 4, markerPos.getZ() >> 4)) {
            level.setBlockAndUpdate(markerPos, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        }
    }

    /**
     * Makes up to 32 random tries in the 9×9 area around the player. A try needs a loaded chunk,
     * air at the surface, no block entity there, and a sturdy top face below. It places a wall
     * with a sign on top, and the first complete placement ends the search.
     */
    private static void placeGraveMarker(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        BlockPos origin = player.blockPosition();
        RandomSource random = level.getRandom();

        for (int attempt = 0; attempt < GRAVE_SEARCH_ATTEMPTS; attempt++) {
            // `nextInt(9) - 4` yields offsets from -4 to 4.
            int xOffset = random.nextInt(9) - 4;
            int zOffset = random.nextInt(9) - 4;
            int x = origin.getX() + xOffset;
            int z = origin.getZ() + zOffset;

            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }

            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos target = new BlockPos(x, surfaceY, z);
            BlockPos support = target.below();
            BlockState supportState = level.getBlockState(support);

            if (!level.getBlockState(target).isAir() || level.getBlockEntity(target) != null || !supportState.isFaceSturdy(level, support, Direction.UP)) {
                continue;
            }

            if (!level.setBlockAndUpdate(target, Blocks.COBBLESTONE_WALL.defaultBlockState())) {
                continue;
            }

            BlockPos signPos = target.above();
            BlockState signState = Blocks.OAK_SIGN.defaultBlockState();

            // If the sign cannot go above, the wall is removed so a failed try leaves nothing
            // behind.
            if (!level.getBlockState(signPos).isAir() || level.getBlockEntity(signPos) != null || !signState.canSurvive(level, signPos)) {
                level.setBlockAndUpdate(target, Blocks.AIR.defaultBlockState());
                continue;
            }

            boolean signPlaced = level.setBlockAndUpdate(signPos, signState);

            if (signPlaced && level.getBlockEntity(signPos) instanceof SignBlockEntity signEntity) {
                // Example: day time 50000 / 24000 gives day 2.
                long dayNumber = level.getDayTime() / 24000L;
                String hex = Long.toHexString(System.currentTimeMillis()).toUpperCase();
                // Keeps the last 8 hex digits of the millisecond clock. A shorter string is used
                // whole.
                String stamp = "0x" + hex.substring(Math.max(0, hex.length() - 8));
                signEntity.updateText(text -> text.setMessage(1, Component.literal("DAY " + dayNumber)), true);
                signEntity.updateText(text -> text.setMessage(2, Component.literal(stamp)), true);
                signEntity.setChanged();
                // Sends the updated text to clients.
                level.sendBlockUpdated(signPos, signState, signState, Block.UPDATE_ALL);
                LantaVia.LOGGER.info("Placed a permanent grave marker for {} at {}", player.getGameProfile().getName(), target);
                return;
            }

            // Rolls back both blocks when the sign exists but has no sign entity.
            if (signPlaced) {
                level.setBlockAndUpdate(signPos, Blocks.AIR.defaultBlockState());
            }

            level.setBlockAndUpdate(target, Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Runs only while active at stage 1 or higher, which is 12000 ticks after activation. Being
     * awake resets a player's count. The count is not reset after an attempt, so a player who
     * stays asleep is tried on every pass, subject to the cooldown.
     */
    private static void tickDoppelganger(MinecraftServer server, HerobrineWorldData data, long currentGameTime) {
        if (!data.isHerobrineActive() || data.getEscalationStage(currentGameTime) < 1) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID playerId = player.getUUID();

            if (!player.isSleeping()) {
                SLEEP_CHECK_COUNTS.remove(playerId);
                continue;
            }

            // `merge` returns the updated count, starting at 1.
            int checks = SLEEP_CHECK_COUNTS.merge(playerId, 1, Integer::sum);

            if (checks < SLEEP_TRIGGER_CHECKS) {
                continue;
            }

            Long nextEligible = DOPPELGANGER_NEXT_ELIGIBLE.get(playerId);

            if (nextEligible != null && currentGameTime < nextEligible) {
                continue;
            }

            // `nextInt(100)` gives 0 to 99, and only 0 to 19 go on, which is 20%.
            if (player.getRandom().nextInt(100) >= DOPPELGANGER_CHANCE_PERCENT) {
                continue;
            }

            boolean extinguished = LantaViaEventScheduler.extinguishNearbyLight(player);
            boolean torchPlaced = LantaViaEventScheduler.placeUnexplainedTorch(player);

            // The cooldown is set only when at least one effect happened, so a pass where nothing
            // changed retries next time.
            if (!extinguished && !torchPlaced) {
                continue;
            }

            DOPPELGANGER_NEXT_ELIGIBLE.put(playerId, currentGameTime + DOPPELGANGER_COOLDOWN_TICKS);
            LantaVia.LOGGER.info("The doppelganger left evidence near sleeping player {}", player.getGameProfile().getName());
        }
    }
}
