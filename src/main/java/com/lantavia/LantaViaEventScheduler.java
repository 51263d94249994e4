/*
 * Drives Herobrine's world disturbances from the server tick while saved world data marks
 * Herobrine active, through two independent paths: a per-player random countdown that picks a
 * stage-appropriate horror event, and a shared minute-based director that walks a fixed timeline
 * and then a repeating cycle. Per-player state lives in static UUID-keyed maps that are never
 * saved; the director's step and activation time are read from and written to HerobrineWorldData.
 * Each tick first advances villager stares, then, if active, runs the director every 20 ticks,
 * then counts down each player's delay and fires an event. Event handlers sample random positions
 * in loaded chunks, validate them, edit blocks with setBlockAndUpdate and return whether anything
 * changed, and failures fall back to a private chat message.
 */
package com.lantavia;

import com.lantavia.network.HerobrineNetwork;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lantavia")
public final class LantaViaEventScheduler {
    /**
     * Number of ticks a villager stare keeps re-aiming nearby villagers at the player, counted
     * down by tickVillagerStare.
     */
    private static final int VILLAGER_STARE_DURATION_TICKS = 100;
    /**
     * Base dwell threshold: 6,000 player chunk-location samples
     * (five minutes at a 20 TPS server tick rate).
     */
    private static final int BASE_DWELL_THRESHOLD_TICKS = 6_000;
    /**
     * Upper bound on per-player dwell entries; trackBaseDwell evicts one entry each time a new
     * chunk pushes the map past this size.
     */
    private static final int MAX_TRACKED_BASE_CHUNKS = 128;
    /**
     * Strong-event cooldown range in ticks, inclusive at both ends: 3,600 to 7,200 ticks, which is
     * three to six minutes at 20 ticks a second.
     */
    private static final int MIN_STRONG_COOLDOWN_TICKS = 3_600;
    private static final int MAX_STRONG_COOLDOWN_TICKS = 7_200;
    /**
     * Random-position attempts each handler makes before giving up and reporting failure; each
     * attempt draws fresh random offsets.
     */
    private static final int BLOCK_SEARCH_ATTEMPTS = 96;
    private static final int TORCH_SEARCH_ATTEMPTS = 64;
    private static final int TREE_SEARCH_ATTEMPTS = 96;
    private static final int TUNNEL_SEARCH_ATTEMPTS = 16;
    private static final int TUNNEL_LENGTH = 8;
    private static final int SIGN_SEARCH_ATTEMPTS = 64;
    private static final int PILLAR_SEARCH_ATTEMPTS = 32;
    private static final int PILLAR_MIN_DISTANCE = 40;
    private static final int PILLAR_MAX_DISTANCE = 80;
    private static final int PILLAR_HEIGHT = 20;
    private static final int PIT_SEARCH_ATTEMPTS = 16;
    private static final int PIT_MIN_DISTANCE = 10;
    private static final int PIT_MAX_DISTANCE = 24;
    private static final int PIT_RADIUS = 2;
    private static final int PIT_DEPTH = 8;
    private static final int DARKNESS_PULSE_DURATION_TICKS = 60;
    private static final int REPEATING_EVENT_INTERVAL_MINUTES = 7;
    private static final int INITIAL_TIMELINE_END_MINUTE = 52;
    private static final int TICKS_PER_MINUTE = 20 * 60;
    /**
     * Warning texts for placeWarningSign; one is picked uniformly and written on the second text
     * line of both sign faces.
     */
    private static final String[] SIGN_MESSAGES = {
            "GET OUT",
            "HE SEES YOU",
            "STOP DIGGING",
            "IT IS TOO LATE",
            "DO NOT SLEEP",
            "DONT LOOK BACK"
    };
    /**
     * Timestamps are minutes of Overworld game time since Herobrine was activated.
     * Events flagged as client events are sent to each player's client; the others
     * are server-side placements.
     */
    private static final List<DirectedEvent> DIRECTED_TIMELINE = List.of(
            new DirectedEvent(3, "footsteps", true),
            new DirectedEvent(7, "place_torch", false),
            new DirectedEvent(11, "random_sighting", true),
            new DirectedEvent(19, "cave_silence", true),
            new DirectedEvent(24, "tree_watcher", true),
            new DirectedEvent(31, "change_block", false),
            new DirectedEvent(38, "two_by_two_tunnel", false),
            new DirectedEvent(44, "close_sighting", true),
            new DirectedEvent(52, "possible_chase", true));
    /**
     * Events cycled after the initial timeline ends, one every seven minutes, with each step
     * selected by index modulo this list's size; the minute field is unused here because due times
     * come from directedEventMinute.
     */
    private static final List<DirectedEvent> REPEATING_TIMELINE = List.of(
            new DirectedEvent(0, "random_sighting", true),
            new DirectedEvent(0, "footsteps_sighting", true),
            new DirectedEvent(0, "place_torch", false),
            new DirectedEvent(0, "change_block", false),
            new DirectedEvent(0, "two_by_two_tunnel", false));
    /**
     * Candidate tunnel headings; the tunnel's width runs clockwise from the chosen heading.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.EAST,
            Direction.WEST
    };

    // Scheduling state is intentionally runtime-only. Saved Herobrine state activates
    // the system; after a restart everyone waits one full interval before an event.
    private static final Map<UUID, Integer> NEXT_EVENT_TICKS = new HashMap<>();
    /**
     * Remaining stare ticks per player, present only while a stare is running.
     */
    private static final Map<UUID, Integer> VILLAGER_STARE_TICKS = new HashMap<>();
    /**
     * Remaining strong-event cooldown ticks per player; a missing entry means no cooldown, which
     * is why readers use getOrDefault with zero.
     */
    private static final Map<UUID, Integer> STRONG_EVENT_COOLDOWNS = new HashMap<>();
    /**
     * Per player, the number of ticks spent in each dimension-qualified chunk, used to recognise a
     * base.
     */
    private static final Map<UUID, Map<BaseChunkKey, Integer>> BASE_DWELL_TICKS = new HashMap<>();
    /**
     * Whether the previous director pass saw an eligible player; a false value makes the next
     * eligible pass jump the timeline forward to the current time.
     */
    private static boolean directorHadEligiblePlayers;

    /**
     * Private constructor, because all state and behaviour are static.
     */
    private LantaViaEventScheduler() {
    }

    /**
     * Runs once after every server tick and is the only place per-player countdowns, cooldowns,
     * dwell counts and stares advance.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Collects every online player's UUID in this tick so the stale-entry sweeps below can
        // drop state for players no longer listed.
        Set<UUID> onlinePlayers = new HashSet<>();

        // Villager stare is intentionally kept separate from normal random events.
        // We tick it for every non-Nightmare player before the Herobrine-active gate
        // so an already-started stare can still expire naturally. Unknown dimensions
        // are deliberately treated as eligible; Herobrine remains in every dimension
        // except the Nightmare dimension.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            onlinePlayers.add(player.getUUID());
            // The same eligibility test (alive, not spectating, not in the Nightmare dimension)
            // gates the random events and the director as well.
            if (!player.isAlive()
                    || player.isSpectator()
                    || player.level().dimension().equals(HerobrineDimensions.NIGHTMARE)) {
                // Dying, entering spectator mode, or moving to the Nightmare
                // dimension stops an in-progress stare.
                VILLAGER_STARE_TICKS.remove(player.getUUID());
                continue;
            }

            // Runs even when Herobrine is inactive, so a stare that began before deactivation
            // still runs down its remaining ticks.
            tickVillagerStare(player);
        }

        // Also release stale duration state for any player entry that disappeared
        // without an explicit disconnect event reaching this scheduler.
        VILLAGER_STARE_TICKS.keySet().removeIf(uuid -> !onlinePlayers.contains(uuid));

        // Deactivation wipes countdowns, cooldowns, dwell counts and the director flag, so
        // reactivation starts every player on a fresh random delay; stare state is handled above
        // and is kept.
        if (!HerobrineWorldData.get(server).isHerobrineActive()) {
            NEXT_EVENT_TICKS.clear();
            STRONG_EVENT_COOLDOWNS.clear();
            BASE_DWELL_TICKS.clear();
            directorHadEligiblePlayers = false;
            return;
        }

        // The director and escalation both read the Overworld clock, whichever dimension a player
        // is in.
        HerobrineWorldData worldData = HerobrineWorldData.get(server);
        long gameTime = server.overworld().getGameTime();
        // The director is checked only on every 20th game tick, so due times are tested at
        // one-second granularity.
        if (gameTime % 20L == 0L) {
            tickDirectedTimeline(server, worldData, gameTime);
        }

        // The escalation stage is shared by all players, but each player has an
        // independent cooldown so one horror event never synchronizes nearby players.
        int escalationStage = worldData.getEscalationStage(gameTime);

        // Strong-event cooldowns keep counting down and base dwell entries are kept
        // while a player is in Nightmare, even though visible horror events are
        // suppressed there. Disconnected players lose their tracked state.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Cooldowns count down before the eligibility check, so they also expire for dead or
            // spectating players.
            tickStrongCooldown(player.getUUID());

            // Ineligible players keep their stored delay unchanged, so their countdown freezes
            // rather than resets.
            if (player.level().dimension().equals(HerobrineDimensions.NIGHTMARE)
                    || !player.isAlive()
                    || player.isSpectator()) {
                continue;
            }

            trackBaseDwell(player);
            // Store ticks independently for every player so Herobrine can be strange
            // for one player while feeling completely absent for another.
            int nextEvent = NEXT_EVENT_TICKS.computeIfAbsent(
                    player.getUUID(),
                    ignored -> nextDelay(player.getRandom(), escalationStage));

            // computeIfAbsent returns the fresh delay, so a new player's countdown is decremented
            // on the same tick it is created; a delay of N therefore fires on the N+1th eligible
            // tick.
            if (nextEvent > 0) {
                // Count down this player's delay until the next event.
                NEXT_EVENT_TICKS.put(player.getUUID(), nextEvent - 1);
                continue;
            }

            // The base check runs after trackBaseDwell, so this tick's sample is already counted.
            triggerRandomEvent(player, escalationStage, isAtRecognizedBase(player));
            // A new delay is drawn at the current escalation stage whether the event succeeded or
            // fell back to a message.
            NEXT_EVENT_TICKS.put(player.getUUID(), nextDelay(player.getRandom(), escalationStage));
        }

        // Offline players lose countdown, cooldown and dwell state here, so a reconnecting player
        // starts from scratch.
        NEXT_EVENT_TICKS.keySet().removeIf(uuid -> !onlinePlayers.contains(uuid));
        STRONG_EVENT_COOLDOWNS.keySet().removeIf(uuid -> !onlinePlayers.contains(uuid));
        BASE_DWELL_TICKS.keySet().removeIf(uuid -> !onlinePlayers.contains(uuid));
    }

    /**
     * Fires at most one timeline step per call: it pauses when nobody is eligible, aligns the
     * saved step to elapsed time when needed, and advances the saved step once the step's due
     * minute has passed.
     */
    private static void tickDirectedTimeline(
            MinecraftServer server,
            HerobrineWorldData worldData,
            long gameTime) {
        // Without any eligible player the director leaves its saved step untouched and marks the
        // pause so that the next eligible pass catches up.
        boolean hasEligiblePlayer = server.getPlayerList().getPlayers().stream()
                .anyMatch(player -> player.isAlive()
                        && !player.isSpectator()
                        && !player.level().dimension().equals(HerobrineDimensions.NIGHTMARE));
        if (!hasEligiblePlayer) {
            directorHadEligiblePlayers = false;
            return;
        }

        // A negative activation time makes this pass do nothing without touching the pause flag.
        long activationTime = worldData.getOrCreateActivationGameTime(gameTime);
        if (activationTime < 0L) {
            return;
        }
        // Clamped at zero so a game time earlier than the activation time counts as minute 0
        // instead of a negative elapsed value.
        long elapsedTicks = Math.max(0L, gameTime - activationTime);

        if (!worldData.isDirectorInitialized()) {
            // An uninitialized director skips minutes that have already elapsed
            // and starts at the next upcoming step.
            worldData.initializeDirectorStep(findNextDirectorStep(elapsedTicks));
        } else if (!directorHadEligiblePlayers) {
            // The entire timeline pauses with no eligible participant. On the first
            // eligible tick, catch up to current time instead of firing an old backlog.
            int nextCurrentStep = findNextDirectorStep(elapsedTicks);
            // The catch-up only ever moves the step forward; a saved step already ahead of the
            // current time is kept.
            if (nextCurrentStep > worldData.getDirectorStep()) {
                worldData.initializeDirectorStep(nextCurrentStep);
            }
        }
        directorHadEligiblePlayers = true;

        int directorStep = worldData.getDirectorStep();
        DirectedEvent directedEvent = directedEventForStep(directorStep);
        long dueMinute = directedEventMinute(directorStep);
        // For example step 3 is due at minute 19, so it fires once elapsedTicks reaches 19 × 1,200
        // = 22,800.
        if (elapsedTicks < dueMinute * TICKS_PER_MINUTE) {
            return;
        }

        // Counts are kept only for the summary log; any number of successes, including zero, still
        // advances the step.
        int eligiblePlayers = 0;
        int successfulPlayers = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isAlive()
                    || player.isSpectator()
                    || player.level().dimension().equals(HerobrineDimensions.NIGHTMARE)) {
                continue;
            }
            eligiblePlayers++;
            if (triggerDirectedEvent(player, directedEvent)) {
                successfulPlayers++;
            }
        }
        if (eligiblePlayers == 0) {
            // Nobody qualified became available in the same server tick. Do not
            // consume or advance the timeline in this pathological narrow race.
            return;
        }

        // The player attempts are independent so one failed placement cannot rob
        // another player of this saved, one-time event.
        worldData.advanceDirectorStep();
        if (successfulPlayers < eligiblePlayers) {
            LantaVia.LOGGER.warn(
                    "Directed minute-{} event {} succeeded for {}/{} eligible players; failed server-side placements received an eerie-message fallback",
                    dueMinute,
                    directedEvent.eventName(),
                    successfulPlayers,
                    eligiblePlayers);
        } else {
            LantaVia.LOGGER.info(
                    "Triggered directed minute-{} event {} for {} eligible players",
                    dueMinute,
                    directedEvent.eventName(),
                    eligiblePlayers);
        }
    }

    /**
     * Returns the first step whose due minute is strictly after the elapsed whole minutes. At
     * 30,000 ticks (25 minutes) it returns index 5, the minute-31 change_block. At 70 minutes
     * every initial entry has passed, (70 - 52) / 7 = 2 repeats are complete, and it returns 9 + 2
     * = 11, due at minute 73. Exactly 52 minutes also counts the minute-52 entry as passed and
     * returns 9.
     */
    private static int findNextDirectorStep(long elapsedTicks) {
        long elapsedMinutes = elapsedTicks / TICKS_PER_MINUTE;
        for (int index = 0; index < DIRECTED_TIMELINE.size(); index++) {
            if (DIRECTED_TIMELINE.get(index).minute() > elapsedMinutes) {
                return index;
            }
        }

        long completedRepeatingEvents =
                Math.max(0L, (elapsedMinutes - INITIAL_TIMELINE_END_MINUTE)
                        / REPEATING_EVENT_INTERVAL_MINUTES);
        // Math.toIntExact throws ArithmeticException instead of wrapping if the step would not fit
        // in an int.
        return Math.toIntExact(DIRECTED_TIMELINE.size() + completedRepeatingEvents);
    }

    /**
     * Steps past the initial timeline map onto the repeating list by wrapping: step 11 is
     * repeating index 2 (place_torch) and step 14 wraps to index 0 (random_sighting).
     */
    private static DirectedEvent directedEventForStep(int directorStep) {
        if (directorStep < DIRECTED_TIMELINE.size()) {
            return DIRECTED_TIMELINE.get(directorStep);
        }

        int repeatingStep = directorStep - DIRECTED_TIMELINE.size();
        return REPEATING_TIMELINE.get(repeatingStep % REPEATING_TIMELINE.size());
    }

    /**
     * Repeating step k (counted from zero after the initial timeline) is due at 52 + (k + 1) × 7,
     * so step 9 is due at minute 59 and step 11 at minute 73; this inverts findNextDirectorStep.
     */
    private static long directedEventMinute(int directorStep) {
        if (directorStep < DIRECTED_TIMELINE.size()) {
            return DIRECTED_TIMELINE.get(directorStep).minute();
        }

        long repeatingStep = directorStep - DIRECTED_TIMELINE.size();
        return INITIAL_TIMELINE_END_MINUTE
                + (repeatingStep + 1L) * REPEATING_EVENT_INTERVAL_MINUTES;
    }

    /**
     * Returns whether this player's directed attempt counted as a success; only a failed
     * server-side placement returns false, and every failure or cooldown path still sends a
     * message.
     */
    private static boolean triggerDirectedEvent(
            ServerPlayer player,
            DirectedEvent directedEvent) {
        // Checked before the clientEvent flag, so the possible_chase name itself is never sent;
        // players who miss the roll receive nothing.
        if ("possible_chase".equals(directedEvent.eventName())) {
            // The possible chase has only a 1% chance per player to send the
            // nightmare chase event; it always counts as handled.
            if (player.getRandom().nextDouble() < 0.01) {
                HerobrineNetwork.sendDirectedEvent(player, "nightmare_chase");
            }
            return true;
        }

        if (directedEvent.clientEvent()) {
            HerobrineNetwork.sendDirectedEvent(player, directedEvent.eventName());
            return true;
        }

        // Of the server-side timeline entries only two_by_two_tunnel is a strong event, so only
        // that step can be replaced by a message while a cooldown runs.
        if (isNamedStrongEvent(directedEvent.eventName())
                && STRONG_EVENT_COOLDOWNS.getOrDefault(player.getUUID(), 0) > 0) {
            // The timeline remains on schedule, while a player still on a
            // strong-event cooldown receives the ordinary message fallback.
            sendEerieMessage(player);
            return true;
        }

        // A successful strong placement starts the cooldown inside triggerNamedEvent.
        boolean succeeded = triggerNamedEvent(player, directedEvent.eventName());
        if (!succeeded) {
            // A failed server-side placement falls back to a private message.
            sendEerieMessage(player);
        }
        return succeeded;
    }

    /**
     * Draws a cooldown uniformly from 3,600 to 7,200 ticks inclusive, since nextInt(3,601) yields
     * 0 to 3,600, and overwrites any cooldown already running.
     */
    private static void beginStrongCooldown(ServerPlayer player) {
        STRONG_EVENT_COOLDOWNS.put(
                player.getUUID(),
                MIN_STRONG_COOLDOWN_TICKS
                        + player.getRandom().nextInt(
                                MAX_STRONG_COOLDOWN_TICKS - MIN_STRONG_COOLDOWN_TICKS + 1));
    }

    /**
     * Out-of-range stages are clamped to 0–4. At stage 2 the range is 120–300 seconds, i.e.
     * 2,400–6,000 ticks, and nextInt(3,601) makes both ends reachable.
     */
    private static int nextDelay(RandomSource random, int escalationStage) {
        // Stage 0 waits 4-7 minutes; each later stage shortens the range while
        // keeping it unpredictable.
        int[] minimumSeconds = {240, 180, 120, 90, 60};
        int[] maximumSeconds = {420, 360, 300, 240, 150};
        int stage = Mth.clamp(escalationStage, 0, 4);
        int minimum = minimumSeconds[stage] * 20;
        int maximum = maximumSeconds[stage] * 20;
        return minimum + random.nextInt(maximum - minimum + 1);
    }

    /**
     * Picks an event, swaps a strong pick for a mild one during cooldown, runs it, and starts a
     * cooldown only when a strong event actually succeeded.
     */
    private static void triggerRandomEvent(ServerPlayer player, int escalationStage, boolean atRecognizedBase) {
        RandomSource random = player.getRandom();
        HorrorEventType eventType = chooseEvent(random, escalationStage, atRecognizedBase);
        if (isStrongEvent(eventType) && STRONG_EVENT_COOLDOWNS.getOrDefault(player.getUUID(), 0) > 0) {
            // While this player's strong-event cooldown runs, replace a strong
            // event with a message or a single block change.
            eventType = random.nextBoolean()
                    ? HorrorEventType.PERSONAL_MESSAGE
                    : HorrorEventType.CHANGE_ONE_BLOCK;
        }

        // The switch covers every constant without a default, so adding a HorrorEventType constant
        // fails to compile until a case is added here.
        boolean succeeded = switch (eventType) {
            case PERSONAL_MESSAGE -> sendEerieMessage(player);
            case CHANGE_ONE_BLOCK -> changeOneNearbyBlock(player);
            case PLACE_TORCH -> placeUnexplainedTorch(player);
            case VILLAGER_STARE -> startVillagerStare(player);
            case TREE_FIRE -> igniteNearbyTree(player);
            case TWO_BY_TWO_TUNNEL -> carveUnnaturalTunnel(player);
            case EXTINGUISH_LIGHT -> extinguishNearbyLight(player);
            case SIGN_MESSAGE -> placeWarningSign(player);
            case DARKNESS_PULSE -> applyDarknessPulse(player);
            case DISTANT_PILLAR -> buildDistantPillar(player);
            case GIANT_PIT -> carveGiantPit(player);
            case MOB_CONTROL -> HerobrineMobControlEvents.tryStart(player);
        };

        if (!succeeded) {
            // A failed event falls back to a message for the selected player only;
            // the next delay is unchanged.
            eventType = HorrorEventType.PERSONAL_MESSAGE;
            sendEerieMessage(player);
        } else if (isStrongEvent(eventType)) {
            beginStrongCooldown(player);
        }

        // Logs the final type, so a failed event is logged as PERSONAL_MESSAGE instead of the type
        // originally chosen.
        LantaVia.LOGGER.debug("Triggered horror event {} for {}", eventType, player.getGameProfile().getName());
    }

    /**
     * Triggers one specific event by name. Unlike the random scheduler, this method
     * does not check eligibility or apply a type roll. Returned success is true only
     * when the requested effect actually happened.
     */
    public static boolean triggerNamedEvent(ServerPlayer player, String eventName) {
        // Names must match exactly, including case; an unknown name returns false with no effect,
        // and client-side names such as footsteps are not handled here.
        boolean succeeded = switch (eventName) {
            case "server_message" -> sendCommandServerMessage(player);
            case "change_block" -> changeOneNearbyBlock(player);
            case "place_torch" -> placeUnexplainedTorch(player);
            case "villager_stare" -> startVillagerStare(player);
            case "tree_fire" -> igniteNearbyTree(player);
            case "two_by_two_tunnel" -> carveUnnaturalTunnel(player);
            case "extinguish_light" -> extinguishNearbyLight(player);
            case "sign_message" -> placeWarningSign(player);
            case "darkness_pulse" -> applyDarknessPulse(player);
            case "distant_pillar" -> buildDistantPillar(player);
            case "giant_pit" -> carveGiantPit(player);
            case "mob_control" -> HerobrineMobControlEvents.tryStart(player);
            default -> false;
        };
        if (succeeded && isNamedStrongEvent(eventName)) {
            // Named events are not rolled or restricted, but a successful strong
            // placement still starts the strong-event cooldown.
            beginStrongCooldown(player);
        }
        return succeeded;
    }

    /**
     * Returns one event type. At a recognised base, 70% of rolls split evenly between a block
     * change and a torch (35% each). All other rolls pick uniformly from the list unlocked by the
     * stage, which can also yield those two.
     */
    private static HorrorEventType chooseEvent(RandomSource random, int escalationStage, boolean atRecognizedBase) {
        if (atRecognizedBase && random.nextFloat() < 0.70F) {
            return random.nextBoolean()
                    ? HorrorEventType.CHANGE_ONE_BLOCK
                    : HorrorEventType.PLACE_TORCH;
        }

        HorrorEventType[] unlockedEvents;
        // Stages below zero use the stage 0 list.
        if (escalationStage <= 0) {
            // Early events are messages, block edits, and mild disturbances.
            unlockedEvents = new HorrorEventType[] {
                    HorrorEventType.PERSONAL_MESSAGE,
                    HorrorEventType.CHANGE_ONE_BLOCK,
                    HorrorEventType.PLACE_TORCH,
                    HorrorEventType.EXTINGUISH_LIGHT,
                    HorrorEventType.DARKNESS_PULSE
            };
        } else if (escalationStage == 1) {
            // Villager staring and simple signs begin at stage 1.
            unlockedEvents = new HorrorEventType[] {
                    HorrorEventType.PERSONAL_MESSAGE,
                    HorrorEventType.CHANGE_ONE_BLOCK,
                    HorrorEventType.PLACE_TORCH,
                    HorrorEventType.EXTINGUISH_LIGHT,
                    HorrorEventType.DARKNESS_PULSE,
                    HorrorEventType.VILLAGER_STARE,
                    HorrorEventType.SIGN_MESSAGE
            };
        } else if (escalationStage == 2) {
            // Tree fires become eligible at stage 2.
            unlockedEvents = new HorrorEventType[] {
                    HorrorEventType.PERSONAL_MESSAGE,
                    HorrorEventType.CHANGE_ONE_BLOCK,
                    HorrorEventType.PLACE_TORCH,
                    HorrorEventType.EXTINGUISH_LIGHT,
                    HorrorEventType.DARKNESS_PULSE,
                    HorrorEventType.VILLAGER_STARE,
                    HorrorEventType.SIGN_MESSAGE,
                    HorrorEventType.TREE_FIRE
            };
        } else if (escalationStage == 3) {
            // The 2x2 tunnel and distant pillar appear together at stage 3.
            unlockedEvents = new HorrorEventType[] {
                    HorrorEventType.PERSONAL_MESSAGE,
                    HorrorEventType.CHANGE_ONE_BLOCK,
                    HorrorEventType.PLACE_TORCH,
                    HorrorEventType.VILLAGER_STARE,
                    HorrorEventType.TREE_FIRE,
                    HorrorEventType.TWO_BY_TWO_TUNNEL,
                    HorrorEventType.EXTINGUISH_LIGHT,
                    HorrorEventType.SIGN_MESSAGE,
                    HorrorEventType.DARKNESS_PULSE,
                    HorrorEventType.DISTANT_PILLAR
            };
        } else {
            // The final stage unlocks every event, including the giant pit and
            // mob control.
            unlockedEvents = HorrorEventType.values();
        }
        // Uniform pick, so each unlocked event has a 1-in-length chance: 1/10 at stage 3 and 1/12
        // at stage 4 or above.
        return unlockedEvents[random.nextInt(unlockedEvents.length)];
    }

    /**
     * Enum-side list of strong events; it names the same five events as isNamedStrongEvent, so
     * both lists have to change together.
     */
    private static boolean isStrongEvent(HorrorEventType eventType) {
        return eventType == HorrorEventType.TREE_FIRE
                || eventType == HorrorEventType.TWO_BY_TWO_TUNNEL
                || eventType == HorrorEventType.DISTANT_PILLAR
                || eventType == HorrorEventType.GIANT_PIT
                || eventType == HorrorEventType.MOB_CONTROL;
    }

    /**
     * String-side list of strong events matching isStrongEvent, used for named and directed
     * triggers.
     */
    private static boolean isNamedStrongEvent(String eventName) {
        return eventName.equals("tree_fire")
                || eventName.equals("two_by_two_tunnel")
                || eventName.equals("distant_pillar")
                || eventName.equals("giant_pit")
                || eventName.equals("mob_control");
    }

    /**
     * Decrements by one per tick and removes the entry when it would reach zero, so a stored 1
     * disappears on its next tick.
     */
    private static void tickStrongCooldown(UUID playerId) {
        Integer remaining = STRONG_EVENT_COOLDOWNS.get(playerId);
        if (remaining == null) {
            return;
        }
        if (remaining <= 1) {
            STRONG_EVENT_COOLDOWNS.remove(playerId);
        } else {
            STRONG_EVENT_COOLDOWNS.put(playerId, remaining - 1);
        }
    }

    /**
     * Adds one tick to the player's current dimension-and-chunk entry and, once the map holds more
     * than 128 entries, evicts the smallest entry other than the current chunk. Counts only grow
     * while the player stays online and eligible.
     */
    private static void trackBaseDwell(ServerPlayer player) {
        Map<BaseChunkKey, Integer> dwellByChunk = BASE_DWELL_TICKS.computeIfAbsent(
                player.getUUID(),
                ignored -> new HashMap<>());
        ChunkPos chunk = player.chunkPosition();
        BaseChunkKey currentChunk = new BaseChunkKey(player.level().dimension(), chunk.toLong());
        // merge inserts 1 for an unseen chunk or adds 1 to the stored count.
        dwellByChunk.merge(currentChunk, 1, Integer::sum);

        // The cap is checked after inserting, so the map briefly holds 129 entries before one is
        // dropped.
        if (dwellByChunk.size() <= MAX_TRACKED_BASE_CHUNKS) {
            return;
        }

        // Travel can create many one-off entries. Drop only the least-visited other
        // tracked location so a genuine home base remains above others.
        BaseChunkKey leastVisitedChunk = null;
        int leastDwell = Integer.MAX_VALUE;
        for (Map.Entry<BaseChunkKey, Integer> entry : dwellByChunk.entrySet()) {
            // Strict less-than keeps the first minimum found. Among ties, HashMap iteration order
            // decides which entry goes. The current chunk is never dropped, so a new stay adds up.
            if (!entry.getKey().equals(currentChunk) && entry.getValue() < leastDwell) {
                leastVisitedChunk = entry.getKey();
                leastDwell = entry.getValue();
            }
        }
        // A null value would mean the current chunk is the only entry, and then nothing is
        // removed.
        if (leastVisitedChunk != null) {
            dwellByChunk.remove(leastVisitedChunk);
        }
    }

    /**
     * Sums the dwell ticks of the player's chunk and its eight neighbours in the same dimension.
     * For example 4,000 ticks in the current chunk plus 2,500 in an adjacent one gives 6,500,
     * which meets the 6,000 threshold.
     */
    private static boolean isAtRecognizedBase(ServerPlayer player) {
        Map<BaseChunkKey, Integer> dwellByChunk = BASE_DWELL_TICKS.get(player.getUUID());
        if (dwellByChunk == null) {
            return false;
        }

        // Counting a 3x3 neighborhood treats a base spanning several chunks as one
        // recognized location and prevents a doorway crossing from resetting it.
        ChunkPos center = player.chunkPosition();
        ResourceKey<Level> dimension = player.level().dimension();
        int nearbyDwell = 0;
        for (int xOffset = -1; xOffset <= 1; xOffset++) {
            for (int zOffset = -1; zOffset <= 1; zOffset++) {
                nearbyDwell += dwellByChunk.getOrDefault(
                        new BaseChunkKey(dimension, ChunkPos.asLong(center.x + xOffset, center.z + zOffset)),
                        0);
            }
        }
        return nearbyDwell >= BASE_DWELL_THRESHOLD_TICKS;
    }

    /**
     * Sends one of six name-bearing lines to this player only, picked uniformly; it cannot fail,
     * which is why every fallback uses it.
     */
    private static boolean sendEerieMessage(ServerPlayer player) {
        String username = player.getGameProfile().getName();
        String[] messages = {
                username + ", I can see you.",
                username + ", you should not have built it.",
                "There is nowhere to hide, " + username + ".",
                username + ", turn around.",
                "I remember you, " + username + ".",
                username + " is not alone tonight."
        };
        player.sendSystemMessage(Component.literal(messages[player.getRandom().nextInt(messages.length)]));
        return true;
    }

    /**
     * Sends a fake server warning naming the player to everyone online, not just the target; the
     * false argument shows it in chat instead of the action bar.
     */
    private static boolean sendCommandServerMessage(ServerPlayer player) {
        String username = player.getGameProfile().getName();
        // Broadcast a fake server log line to every player.
        player.server.getPlayerList().broadcastSystemMessage(
                Component.literal("[Server thread/WARN]: Player data for ")
                        .append(Component.literal(username))
                        .append(Component.literal(" exists twice. One copy is watching.")),
                false);
        return true;
    }

    /**
     * Tries up to 96 random spots within ±12 blocks horizontally and ±6 vertically, and returns
     * true on the first block that has a replacement and actually changes.
     */
    private static boolean changeOneNearbyBlock(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos origin = player.blockPosition();
        for (int attempt = 0; attempt < BLOCK_SEARCH_ATTEMPTS; attempt++) {
            BlockPos target = origin.offset(
                    random.nextInt(25) - 12,
                    random.nextInt(13) - 6,
                    random.nextInt(25) - 12);
            // Only touch loaded, ordinary blocks and never block entities such as
            // containers, signs, or spawners.
            if (!isChunkLoaded(level, target) || level.getBlockEntity(target) != null) {
                continue;
            }

            BlockState replacement = replacementFor(level.getBlockState(target));
            // setBlockAndUpdate returns false when nothing changed, and the search then moves on
            // to another attempt.
            if (replacement != null && level.setBlockAndUpdate(target, replacement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a block to its weathered or swapped counterpart and returns null for anything else.
     * Repeated events can chain: stone becomes cobblestone, which later becomes mossy cobblestone,
     * and oak planks become spruce and then dark oak.
     */
    private static BlockState replacementFor(BlockState original) {
        if (original.is(Blocks.STONE)) return Blocks.COBBLESTONE.defaultBlockState();
        if (original.is(Blocks.DEEPSLATE)) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (original.is(Blocks.DIRT) || original.is(Blocks.GRASS_BLOCK)) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (original.is(Blocks.COBBLESTONE)) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        if (original.is(Blocks.STONE_BRICKS)) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (original.is(Blocks.DEEPSLATE_BRICKS)) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (original.is(Blocks.NETHER_BRICKS)) return Blocks.CRACKED_NETHER_BRICKS.defaultBlockState();
        if (original.is(Blocks.OAK_PLANKS)) return Blocks.SPRUCE_PLANKS.defaultBlockState();
        if (original.is(Blocks.SPRUCE_PLANKS)) return Blocks.DARK_OAK_PLANKS.defaultBlockState();
        return null;
    }

    /**
     * Places a plain torch on a ring 6–16 blocks from the player horizontally. It first scans from
     * 5 above the player down to 8 below, then tries the surface, and returns true on the first
     * successful placement.
     */
    static boolean placeUnexplainedTorch(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos origin = player.blockPosition();
        BlockState torch = Blocks.TORCH.defaultBlockState();

        for (int attempt = 0; attempt < TORCH_SEARCH_ATTEMPTS; attempt++) {
            int xOffset = random.nextInt(33) - 16;
            int zOffset = random.nextInt(33) - 16;
            int horizontalDistanceSquared = xOffset * xOffset + zOffset * zOffset;
            // Squared-distance bounds 36 and 256 keep only offsets between 6 and 16 blocks; square
            // corners and the area near the player are skipped.
            if (horizontalDistanceSquared < 36 || horizontalDistanceSquared > 256) {
                continue;
            }

            int x = origin.getX() + xOffset;
            int z = origin.getZ() + zOffset;
            BlockPos chunkProbe = new BlockPos(x, origin.getY(), z);
            if (!isChunkLoaded(level, chunkProbe)) {
                continue;
            }

            // The scan range is clamped so the top stays below the build limit and the bottom
            // stays at least one block above the floor.
            int highestY = Math.min(origin.getY() + 5, level.getMaxBuildHeight() - 1);
            int lowestY = Math.max(origin.getY() - 8, level.getMinBuildHeight() + 1);
            // Scanning downward takes the highest air block where a torch can survive.
            for (int y = highestY; y >= lowestY; y--) {
                BlockPos target = new BlockPos(x, y, z);
                if (!level.getBlockState(target).isAir() || !torch.canSurvive(level, target)) {
                    continue;
                }
                if (level.setBlockAndUpdate(target, torch)) {
                    return true;
                }
            }

            // If no spot in the vertical band works, the block just above the surface, as given by
            // the heightmap that ignores leaves, is tried as a fallback.
            BlockPos surfaceTarget = new BlockPos(
                    x,
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z),
                    z);
            if (level.getBlockState(surfaceTarget).isAir()
                    && torch.canSurvive(level, surfaceTarget)
                    && level.setBlockAndUpdate(surfaceTarget, torch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails without starting a stare when no living villager is within 32 blocks; otherwise it
     * (re)starts the 100-tick stare and turns the villagers immediately.
     */
    private static boolean startVillagerStare(ServerPlayer player) {
        List<Villager> villagers = nearbyVillagers(player);
        if (villagers.isEmpty()) {
            return false;
        }
        VILLAGER_STARE_TICKS.put(player.getUUID(), VILLAGER_STARE_DURATION_TICKS);
        lookAtPlayer(villagers, player);
        return true;
    }

    /**
     * Each call re-queries villagers, so ones that walk into range join the stare. The stored
     * count drops by one per call, and the entry is removed on the call that finds zero, giving
     * 100 re-aims.
     */
    private static void tickVillagerStare(ServerPlayer player) {
        Integer ticksRemaining = VILLAGER_STARE_TICKS.get(player.getUUID());
        if (ticksRemaining == null) {
            return;
        }
        if (ticksRemaining <= 0) {
            VILLAGER_STARE_TICKS.remove(player.getUUID());
            return;
        }

        lookAtPlayer(nearbyVillagers(player), player);
        VILLAGER_STARE_TICKS.put(player.getUUID(), ticksRemaining - 1);
    }

    /**
     * The box inflated by 32 is a coarse pre-filter; the squared-distance filter of 1,024 narrows
     * it to a 32-block sphere around the player.
     */
    private static List<Villager> nearbyVillagers(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(
                        Villager.class,
                        player.getBoundingBox().inflate(32.0))
                .stream()
                .filter(LivingEntity::isAlive)
                .filter(villager -> villager.distanceToSqr(player) <= 1024.0)
                .toList();
    }

    /**
     * Turns each villager's head toward the player at up to 45 degrees per tick on both axes.
     */
    private static void lookAtPlayer(List<Villager> villagers, ServerPlayer player) {
        for (Villager villager : villagers) {
            villager.getLookControl().setLookAt(player, 45.0F, 45.0F);
        }
    }

    /**
     * Looks for a spot 10–28 blocks away whose top block is a burnable log or leaves, and places
     * fire directly above it.
     */
    private static boolean igniteNearbyTree(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos origin = player.blockPosition();

        for (int attempt = 0; attempt < TREE_SEARCH_ATTEMPTS; attempt++) {
            int xOffset = random.nextInt(57) - 28;
            int zOffset = random.nextInt(57) - 28;
            int distanceSquared = xOffset * xOffset + zOffset * zOffset;
            // The squared bounds 100 and 784 keep offsets between 10 and 28 blocks from the
            // player.
            if (distanceSquared < 100 || distanceSquared > 784) {
                continue;
            }

            int x = origin.getX() + xOffset;
            int z = origin.getZ() + zOffset;
            BlockPos probe = new BlockPos(x, origin.getY(), z);
            if (!isChunkLoaded(level, probe)) {
                continue;
            }

            // The MOTION_BLOCKING heightmap counts leaves, so firePos is the first free block
            // above a canopy and the support check can see leaves.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos firePos = new BlockPos(x, y, z);
            BlockState support = level.getBlockState(firePos.below());
            if (!level.getBlockState(firePos).isAir()
                    || (!support.is(BlockTags.LOGS_THAT_BURN) && !support.is(BlockTags.LEAVES))) {
                continue;
            }

            // Ignite only above a burnable log or leaf block; BaseFireBlock picks
            // the fire type for this position.
            BlockState fire = BaseFireBlock.getState(level, firePos);
            if (fire.canSurvive(level, firePos) && level.setBlockAndUpdate(firePos, fire)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries up to 16 random placements of a 2-wide, 2-high, 8-long tunnel buried beside the
     * player, clearing it only after the whole volume passes isSafeTunnelVolume.
     */
    private static boolean carveUnnaturalTunnel(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos playerPos = player.blockPosition();

        for (int attempt = 0; attempt < TUNNEL_SEARCH_ATTEMPTS; attempt++) {
            Direction direction = HORIZONTAL_DIRECTIONS[random.nextInt(HORIZONTAL_DIRECTIONS.length)];
            Direction widthDirection = direction.getClockWise();
            // Start distance is 14–22 blocks along the heading and depth is 3–8 blocks below the
            // player's feet.
            int distance = 14 + random.nextInt(9);
            int depth = 3 + random.nextInt(6);
            BlockPos start = playerPos.relative(direction, distance).below(depth);
            if (!isSafeTunnelVolume(level, start, direction, widthDirection)) {
                continue;
            }

            // The entire 2x8x2 volume has been checked to be loaded, free of fluids
            // and block entities, and made of at least 24 natural stone blocks.
            int changedBlocks = 0;
            for (int length = 0; length < TUNNEL_LENGTH; length++) {
                for (int width = 0; width < 2; width++) {
                    for (int height = 0; height < 2; height++) {
                        // The tunnel extends along the heading, one block clockwise for its width,
                        // and one block up for its height.
                        BlockPos target = start.relative(direction, length)
                                .relative(widthDirection, width)
                                .above(height);
                        if (!level.getBlockState(target).isAir()
                                && level.setBlockAndUpdate(target, Blocks.AIR.defaultBlockState())) {
                            changedBlocks++;
                        }
                    }
                }
            }
            // Success requires clearing at least one block; a volume that passed validation but
            // changed nothing moves on to the next attempt.
            if (changedBlocks > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects the volume on any out-of-height, unloaded, block-entity or fluid position, or on any
     * solid block that is not base stone of the Overworld or Nether.
     */
    private static boolean isSafeTunnelVolume(
            ServerLevel level,
            BlockPos start,
            Direction direction,
            Direction widthDirection) {
        int solidNaturalBlocks = 0;
        for (int length = 0; length < TUNNEL_LENGTH; length++) {
            for (int width = 0; width < 2; width++) {
                for (int height = 0; height < 2; height++) {
                    BlockPos target = start.relative(direction, length)
                            .relative(widthDirection, width)
                            .above(height);
                    if (level.isOutsideBuildHeight(target)
                            || !isChunkLoaded(level, target)
                            || level.getBlockEntity(target) != null) {
                        return false;
                    }

                    BlockState state = level.getBlockState(target);
                    if (!state.getFluidState().isEmpty()) {
                        return false;
                    }
                    if (state.isAir()) {
                        continue;
                    }
                    if (!state.is(BlockTags.BASE_STONE_OVERWORLD)
                            && !state.is(BlockTags.BASE_STONE_NETHER)) {
                        return false;
                    }
                    solidNaturalBlocks++;
                }
            }
        }
        // The volume has 8 × 2 × 2 = 32 positions, so requiring 24 stone blocks allows at most 8
        // to be air already.
        return solidNaturalBlocks >= 24;
    }

    /**
     * Scans every position in a 12-block sphere and picks one torch or lit campfire uniformly,
     * then replaces it with its extinguished state and plays the extinguish sound.
     */
    static boolean extinguishNearbyLight(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos origin = player.blockPosition();
        BlockPos selected = null;
        int candidateCount = 0;
        int radius = 12;
        int radiusSquared = radius * radius;

        // Scanning a loaded sphere and reservoir-sampling one eligible torch or
        // lit campfire avoids allocating the substantial number of positions
        // available in a 12-block radius.
        for (int xOffset = -radius; xOffset <= radius; xOffset++) {
            for (int yOffset = -radius; yOffset <= radius; yOffset++) {
                for (int zOffset = -radius; zOffset <= radius; zOffset++) {
                    // Squared-distance test against 144 trims the 25-wide cube to a sphere.
                    if (xOffset * xOffset + yOffset * yOffset + zOffset * zOffset > radiusSquared) {
                        continue;
                    }

                    BlockPos target = origin.offset(xOffset, yOffset, zOffset);
                    if (level.isOutsideBuildHeight(target)
                            || !isChunkLoaded(level, target)
                            || extinguishedStateFor(level.getBlockState(target)) == null) {
                        continue;
                    }

                    candidateCount++;
                    // Reservoir sampling: the k-th candidate replaces the selection with
                    // probability 1/k. With three candidates each ends up chosen with probability
                    // 1/3; the first, for example, survives with 1 × 1/2 × 2/3.
                    if (random.nextInt(candidateCount) == 0) {
                        selected = target;
                    }
                }
            }
        }

        if (selected == null) {
            return false;
        }

        // The state is read again instead of reused from the scan, and a null result here also
        // makes the call fail.
        BlockState extinguished = extinguishedStateFor(level.getBlockState(selected));
        if (extinguished == null || !level.setBlockAndUpdate(selected, extinguished)) {
            return false;
        }
        // A null player argument plays the sound for every nearby listener, including the target
        // player.
        level.playSound(
                null,
                selected.getX() + 0.5,
                selected.getY() + 0.5,
                selected.getZ() + 0.5,
                SoundEvents.FIRE_EXTINGUISH,
                SoundSource.BLOCKS,
                1.0F,
                1.0F);
        return true;
    }

    /**
     * Torches of both kinds and both mountings become air; a lit campfire or soul campfire keeps
     * its other properties with only LIT cleared. Unlit campfires and all other blocks give null,
     * which the caller treats as not a candidate.
     */
    private static BlockState extinguishedStateFor(BlockState original) {
        // A torch's unlit state is “no placed torch”; preserving wall orientation is
        // intentionally unnecessary for this brief lighting disturbance.
        if (original.is(Blocks.TORCH)
                || original.is(Blocks.WALL_TORCH)
                || original.is(Blocks.SOUL_TORCH)
                || original.is(Blocks.SOUL_WALL_TORCH)) {
            return Blocks.AIR.defaultBlockState();
        }
        if ((original.is(Blocks.CAMPFIRE) || original.is(Blocks.SOUL_CAMPFIRE))
                && original.hasProperty(CampfireBlock.LIT)
                && original.getValue(CampfireBlock.LIT)) {
            return original.setValue(CampfireBlock.LIT, false);
        }
        return null;
    }

    /**
     * Places an oak standing sign 4–12 blocks from the player on the surface, turned toward them,
     * and writes one warning on it; a sign whose block entity is missing is removed and the search
     * continues.
     */
    private static boolean placeWarningSign(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos origin = player.blockPosition();

        for (int attempt = 0; attempt < SIGN_SEARCH_ATTEMPTS; attempt++) {
            int xOffset = random.nextInt(25) - 12;
            int zOffset = random.nextInt(25) - 12;
            int horizontalDistanceSquared = xOffset * xOffset + zOffset * zOffset;
            // Squared-distance bounds 16 and 144 keep offsets between 4 and 12 blocks.
            if (horizontalDistanceSquared < 16 || horizontalDistanceSquared > 144) {
                continue;
            }

            int x = origin.getX() + xOffset;
            int z = origin.getZ() + zOffset;
            BlockPos chunkProbe = new BlockPos(x, origin.getY(), z);
            if (!isChunkLoaded(level, chunkProbe)) {
                continue;
            }

            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos target = new BlockPos(x, y, z);
            double playerToSignX = target.getX() + 0.5 - player.getX();
            double playerToSignZ = target.getZ() + 0.5 - player.getZ();
            // Rotate the standing sign so the text faces back toward the player.
            float playerToSignYaw = (float) Math.toDegrees(Math.atan2(-playerToSignX, playerToSignZ));
            BlockState signState = Blocks.OAK_SIGN.defaultBlockState()
                    .setValue(StandingSignBlock.ROTATION, RotationSegment.convertToSegment(playerToSignYaw + 180.0F));

            // Requires air with no block entity and a surviving sign state, and the block must
            // actually change; any failure tries another spot.
            if (!level.getBlockState(target).isAir()
                    || level.getBlockEntity(target) != null
                    || !signState.canSurvive(level, target)
                    || !level.setBlockAndUpdate(target, signState)) {
                continue;
            }

            if (level.getBlockEntity(target) instanceof SignBlockEntity signEntity) {
                // Writes to line index 1, the second of the sign's four lines.
                String message = SIGN_MESSAGES[random.nextInt(SIGN_MESSAGES.length)];
                // Write the front and back faces so the message is present on both
                // sides of the sign even though only the front faces the player.
                signEntity.updateText(text -> text.setMessage(1, Component.literal(message)), true);
                signEntity.updateText(text -> text.setMessage(1, Component.literal(message)), false);
                // setChanged marks the block entity for saving, and sendBlockUpdated pushes the
                // new text to clients, because updateText alone changes only the server copy.
                signEntity.setChanged();
                level.sendBlockUpdated(target, signState, signState, Block.UPDATE_ALL);
                return true;
            }

            // This should not happen, but do not leave a sign without its block entity.
            level.removeBlock(target, false);
        }
        return false;
    }

    /**
     * Applies Darkness for 60 ticks at amplifier 0 with no ambient flag, particles or icon, and
     * always reports success.
     */
    private static boolean applyDarknessPulse(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(
                MobEffects.DARKNESS,
                DARKNESS_PULSE_DURATION_TICKS,
                0,
                false,
                false,
                false));
        return true;
    }

    /**
     * Picks a point 40–80 blocks away in a uniformly random direction and raises an obsidian
     * column there, rejecting sites whose column holds a player or anything but air, logs, leaves
     * or natural or replaceable blocks.
     */
    private static boolean buildDistantPillar(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos origin = player.blockPosition();

        for (int attempt = 0; attempt < PILLAR_SEARCH_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Polar sampling makes direction uniform; distance is uniform in 40–80, so nearer
            // points end up denser per area than far ones.
            double distance = PILLAR_MIN_DISTANCE
                    + random.nextDouble() * (PILLAR_MAX_DISTANCE - PILLAR_MIN_DISTANCE);
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos chunkProbe = new BlockPos(x, origin.getY(), z);
            if (!isChunkLoaded(level, chunkProbe)) {
                continue;
            }

            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The heightmap value is the first free block above the surface, so with surface 64
            // the column runs from 62 up to 83: two blocks sunk into the ground plus 20 above it.
            int topY = surfaceY + PILLAR_HEIGHT - 1;
            int bottomY = Math.max(level.getMinBuildHeight() + 1, surfaceY - 2);
            // The box's upper corners are one past the last block so that players standing in the
            // top or bottom block are included.
            AABB editVolume = new AABB(x, bottomY, z, x + 1, topY + 1, z + 1);
            // Reject a column intersecting any player, then verify the entire
            // vertical edit volume before changing the first block.
            if (topY >= level.getMaxBuildHeight()
                    || !level.getEntitiesOfClass(ServerPlayer.class, editVolume).isEmpty()
                    || !isSafePillarColumn(level, x, z, bottomY, topY)) {
                continue;
            }

            boolean placedAny = false;
            // Each position is overwritten with obsidian; positions that already hold obsidian
            // report no change, which is why success is tracked per block.
            for (int y = bottomY; y <= topY; y++) {
                if (level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.OBSIDIAN.defaultBlockState())) {
                    placedAny = true;
                }
            }
            // Report success only if at least one block was placed.
            if (placedAny) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only if every position from bottomY to topY is in height, loaded, free of block
     * entities and fluids, and is air, a log, leaves, or natural or replaceable terrain.
     */
    private static boolean isSafePillarColumn(ServerLevel level, int x, int z, int bottomY, int topY) {
        for (int y = bottomY; y <= topY; y++) {
            BlockPos target = new BlockPos(x, y, z);
            if (level.isOutsideBuildHeight(target)
                    || !isChunkLoaded(level, target)
                    || level.getBlockEntity(target) != null) {
                return false;
            }

            BlockState state = level.getBlockState(target);
            if (!state.getFluidState().isEmpty()) {
                return false;
            }
            if (state.isAir()
                    || state.is(BlockTags.LOGS)
                    || state.is(BlockTags.LEAVES)
                    || isNaturalTerrainOrReplaceable(state)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Picks a spot 10–24 blocks away, requires the 13 columns of a radius-2 disc to be loaded with
     * surface heights within 3 blocks of each other, and clears each column from its own surface
     * down to a shared bottom.
     */
    private static boolean carveGiantPit(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource random = player.getRandom();
        BlockPos origin = player.blockPosition();

        for (int attempt = 0; attempt < PIT_SEARCH_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = PIT_MIN_DISTANCE
                    + random.nextDouble() * (PIT_MAX_DISTANCE - PIT_MIN_DISTANCE);
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos chunkProbe = new BlockPos(x, origin.getY(), z);
            if (!isChunkLoaded(level, chunkProbe)) {
                continue;
            }

            // A null return means some disc column is in an unloaded chunk.
            int[][] surfaceHeights = collectPitSurfaceHeights(level, x, z);
            if (surfaceHeights == null) {
                continue;
            }

            int minimumSurfaceY = Integer.MAX_VALUE;
            int maximumSurfaceY = Integer.MIN_VALUE;
            for (int xIndex = 0; xIndex < surfaceHeights.length; xIndex++) {
                for (int zIndex = 0; zIndex < surfaceHeights[xIndex].length; zIndex++) {
                    int surfaceY = surfaceHeights[xIndex][zIndex];
                    // Corner cells outside the disc hold Integer.MIN_VALUE and are skipped when
                    // computing the range.
                    if (surfaceY != Integer.MIN_VALUE) {
                        minimumSurfaceY = Math.min(minimumSurfaceY, surfaceY);
                        maximumSurfaceY = Math.max(maximumSurfaceY, surfaceY);
                    }
                }
            }
            // Reject sites whose surface varies by more than three blocks.
            if (maximumSurfaceY - minimumSurfaceY > 3) {
                continue;
            }

            // The shared bottom is 8 below the lowest surface: surfaces between 70 and 72 give a
            // bottom of 62, clamped to at least two above the world floor.
            int bottomY = Math.max(level.getMinBuildHeight() + 2, minimumSurfaceY - PIT_DEPTH);
            AABB editVolume = new AABB(
                    x - PIT_RADIUS,
                    bottomY,
                    z - PIT_RADIUS,
                    x + PIT_RADIUS + 1,
                    maximumSurfaceY + 1,
                    z + PIT_RADIUS + 1);
            // After clamping near the world floor the bottom can reach the lowest surface, and
            // such a site is rejected because nothing could be dug.
            if (bottomY >= minimumSurfaceY
                    || !level.getEntitiesOfClass(ServerPlayer.class, editVolume).isEmpty()
                    || !isSafePitVolume(level, x, z, bottomY, surfaceHeights)) {
                continue;
            }

            int changedBlocks = 0;
            for (int xOffset = -PIT_RADIUS; xOffset <= PIT_RADIUS; xOffset++) {
                for (int zOffset = -PIT_RADIUS; zOffset <= PIT_RADIUS; zOffset++) {
                    // Offsets with x² + z² ≤ 4 give 13 columns: five with x = 0, three each with x
                    // = ±1, and one each with x = ±2.
                    if (xOffset * xOffset + zOffset * zOffset > PIT_RADIUS * PIT_RADIUS) {
                        continue;
                    }

                    int surfaceY = surfaceHeights[xOffset + PIT_RADIUS][zOffset + PIT_RADIUS];
                    // Each column is cleared from its own surface height, so uneven ground ends at
                    // one flat floor.
                    for (int y = surfaceY; y >= bottomY; y--) {
                        BlockPos target = new BlockPos(x + xOffset, y, z + zOffset);
                        if (!level.getBlockState(target).isAir()
                                && level.setBlockAndUpdate(target, Blocks.AIR.defaultBlockState())) {
                            changedBlocks++;
                        }
                    }
                }
            }
            // Do not consider an already-air pit a successful natural terrain edit.
            if (changedBlocks > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a 5 × 5 grid indexed by offset + 2 that holds each disc column's heightmap value and
     * Integer.MIN_VALUE in the four corners outside the disc, or null as soon as any disc column's
     * chunk is unloaded.
     */
    private static int[][] collectPitSurfaceHeights(ServerLevel level, int x, int z) {
        int diameter = PIT_RADIUS * 2 + 1;
        int[][] heights = new int[diameter][diameter];
        for (int[] row : heights) {
            Arrays.fill(row, Integer.MIN_VALUE);
        }

        for (int xOffset = -PIT_RADIUS; xOffset <= PIT_RADIUS; xOffset++) {
            for (int zOffset = -PIT_RADIUS; zOffset <= PIT_RADIUS; zOffset++) {
                if (xOffset * xOffset + zOffset * zOffset > PIT_RADIUS * PIT_RADIUS) {
                    continue;
                }
                // Y is irrelevant here because only the X and Z of the column are used, for the
                // chunk check and the heightmap lookup.
                BlockPos column = new BlockPos(x + xOffset, 0, z + zOffset);
                if (!isChunkLoaded(level, column)) {
                    return null;
                }
                heights[xOffset + PIT_RADIUS][zOffset + PIT_RADIUS] =
                        level.getHeight(
                                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                column.getX(),
                                column.getZ());
            }
        }
        return heights;
    }

    /**
     * Checks every position that carveGiantPit would clear and rejects the site on any
     * out-of-height, unloaded, block-entity or fluid position or any block other than air or
     * natural or replaceable terrain.
     */
    private static boolean isSafePitVolume(
            ServerLevel level,
            int x,
            int z,
            int bottomY,
            int[][] surfaceHeights) {
        for (int xOffset = -PIT_RADIUS; xOffset <= PIT_RADIUS; xOffset++) {
            for (int zOffset = -PIT_RADIUS; zOffset <= PIT_RADIUS; zOffset++) {
                if (xOffset * xOffset + zOffset * zOffset > PIT_RADIUS * PIT_RADIUS) {
                    continue;
                }

                int topY = surfaceHeights[xOffset + PIT_RADIUS][zOffset + PIT_RADIUS];
                for (int y = topY; y >= bottomY; y--) {
                    BlockPos target = new BlockPos(x + xOffset, y, z + zOffset);
                    if (level.isOutsideBuildHeight(target)
                            || !isChunkLoaded(level, target)
                            || level.getBlockEntity(target) != null) {
                        return false;
                    }

                    BlockState state = level.getBlockState(target);
                    if (!state.getFluidState().isEmpty()) {
                        return false;
                    }
                    if (state.isAir() || isNaturalTerrainOrReplaceable(state)) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Natural ground tags plus gravel and end stone, or any state that reports itself replaceable.
     */
    private static boolean isNaturalTerrainOrReplaceable(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(BlockTags.SNOW)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.END_STONE)
                || state.canBeReplaced();
    }

    /**
     * Converts block X and Z to chunk coordinates by shifting right 4 bits and asks whether that
     * chunk is loaded, so handlers never read or write unloaded terrain.
     */
    private static boolean isChunkLoaded(ServerLevel level, BlockPos pos) {
        return level.hasChunk(
                SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /**
     * Clears every static map and the director flag, since static state outlives a server instance
     * in the same process.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // A previous integrated server may otherwise leave stale player UUID
        // entries in this static scheduler if it exits before the final tick.
        NEXT_EVENT_TICKS.clear();
        VILLAGER_STARE_TICKS.clear();
        STRONG_EVENT_COOLDOWNS.clear();
        BASE_DWELL_TICKS.clear();
        directorHadEligiblePlayers = false;
    }

    /**
     * Event kinds for the random scheduler; values() at the final stage gives all twelve equal
     * odds.
     */
    private enum HorrorEventType {
        PERSONAL_MESSAGE,
        CHANGE_ONE_BLOCK,
        PLACE_TORCH,
        VILLAGER_STARE,
        TREE_FIRE,
        TWO_BY_TWO_TUNNEL,
        EXTINGUISH_LIGHT,
        SIGN_MESSAGE,
        DARKNESS_PULSE,
        DISTANT_PILLAR,
        GIANT_PIT,
        MOB_CONTROL
    }

    /**
     * One timeline entry: the due minute (meaningful only in the initial timeline), the event
     * name, and whether the name is sent to the client instead of being run as a server placement.
     */
    private record DirectedEvent(int minute, String eventName, boolean clientEvent) {
    }

    /**
     * Dwell map key combining dimension and packed chunk coordinates, so identical coordinates in
     * different dimensions count separately; record equality makes it usable as a HashMap key.
     */
    private record BaseChunkKey(ResourceKey<Level> dimension, long chunkPosition) {
    }
}
