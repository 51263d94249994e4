/*
 * Runs a client-side horror layer. Each unpaused client tick advances scheduled and
 * command-triggered scares, spawns a fake player entity into the client level, and times its
 * removal by gaze, distance or lifetime. It also drives a nightmare sequence that moves through
 * SLEEP, WARNING, COUNTDOWN, ZERO and CHASE, then either a jumpscare, blackout and save-confirmed
 * shutdown, or a RECOVERY fade. Every piece of state is a static field shared by the tick handler,
 * the fog, GUI, screen and camera render handlers, and the public entry points that commands and
 * network payloads call. The server is told about the nightmare's progress and about mob-control
 * hits, and it sends back mob-control encounter positions and the set of controlled mob ids.
 */
package com.lantavia.client;

import com.lantavia.HerobrineDimensions;
import com.lantavia.LantaVia;
import com.lantavia.HerobrineNightmareArena;
import com.lantavia.network.ControlledMobStatePayload;
import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.MobControlHerobrinePayload;
import com.lantavia.network.MobControlHitPayload;
import com.lantavia.network.NightmareChaseStatePayload;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lantavia", value = Dist.CLIENT)
public final class HerobrineClientEvents {
	/**
	 * Fixed profile id given to every spawned fake player, so each appearance uses the same
	 * GameProfile identity and skin lookup key.
	 */
	private static final UUID HEROBRINE_UUID = UUID.fromString("d92f8b45-3187-4f84-9a2a-8d6b607c3c41");
	/**
	 * The shrine sighting is scheduled, waits these ticks, and then lives for the next constant's
	 * ticks. Trace: activation on tick N sets 2 but skips the decrement; N+1 gives 1; N+2 gives 0
	 * and spawns; N+3 and N+4 count the lifetime down from 2 to 0, and the entity is removed.
	 */
	private static final int INITIAL_APPEARANCE_DELAY_TICKS = 2;
	private static final int INITIAL_APPEARANCE_DURATION_TICKS = 2;
	/**
	 * Number of consecutive ticks the camera ray must rest on the entity before an ordinary
	 * sighting vanishes. CLOSE sightings use 1 instead.
	 */
	private static final int LOOK_TICKS_TO_DISAPPEAR = 10;
	/**
	 * The corner text flips every 10 watching ticks. With (watchingTicks / 10) % 2 == 1, ticks 10
	 * to 19 and 30 to 39 show the watching text, and the other ranges show the normal text.
	 */
	private static final int WATCHING_TEXT_INTERVAL_TICKS = 10;
	private static final int RANDOM_SPAWN_ATTEMPTS = 16;
	private static final int GROUND_SCAN_DEPTH = 32;
	/**
	 * Ids for fake players count down from a large negative start, so they stay far from the
	 * positive ids that server entities normally use. allocateFakeEntityId skips any id already
	 * present in the level.
	 */
	private static final int FIRST_FAKE_ENTITY_ID = -1_900_000_000;
	private static final int AMBIENT_SILENCE_DURATION_TICKS = 80;
	private static final int CHASE_DURATION_TICKS = 600;
	private static final int CHASE_STUCK_RECOVERY_TICKS = 8;
	private static final int CHASE_CATCH_DEADLINE_TICKS = 400;
	private static final int SURVIVE_BANNER_DURATION_TICKS = 40;
	private static final int NIGHTMARE_RECOVERY_DURATION_TICKS = 80;
	private static final int BLACKOUT_DURATION_TICKS = 40;
	/**
	 * Ticks to wait for the server to confirm a save after the jumpscare. 2400 ticks is 120
	 * seconds at 20 ticks per second, after which the shutdown is cancelled.
	 */
	private static final int NIGHTMARE_SAVE_TIMEOUT_TICKS = 20 * 120;
	private static final int JUMPSCARE_DURATION_TICKS = 96;
	private static final int JUMPSCARE_SOUND_DELAY_TICKS = 8;
	private static final int WATCHER_MAX_LIFETIME_TICKS = 400;
	private static final int RANDOM_SIGHTING_MAX_LIFETIME_TICKS = 600;
	private static final int CLOSE_SIGHTING_MAX_LIFETIME_TICKS = 160;
	private static final int FALSE_CHASE_DURATION_TICKS = 240;
	private static final int ANIMAL_FREEZE_DURATION_TICKS = 20;
	private static final int NIGHTMARE_SLEEP_DURATION_TICKS = 60;
	private static final int NIGHTMARE_TRANSFER_TIMEOUT_TICKS = 600;
	private static final int NIGHTMARE_DESTINATION_READY_TICKS = 5;
	private static final double NIGHTMARE_DESTINATION_TOLERANCE_SQUARED = 16.0 * 16.0;
	/**
	 * Length of the RUN countdown. The GUI shows (ticks + 19) / 20 seconds, so 1200 shows 60, 1181
	 * still shows 60, and 1180 shows 59.
	 */
	private static final int NIGHTMARE_COUNTDOWN_TICKS = 20 * 60;
	private static final int NIGHTMARE_ZERO_HOLD_TICKS = 20;
	/**
	 * A strong scare is followed by a random cooldown between 3600 and 7200 ticks inclusive (3 to
	 * 6 minutes). During it, natural strong scares are skipped and directed ones become footsteps.
	 */
	private static final int MIN_STRONG_SCARE_COOLDOWN_TICKS = 20 * 60 * 3;
	private static final int MAX_STRONG_SCARE_COOLDOWN_TICKS = 20 * 60 * 6;
	/**
	 * Static, eclipse and inventory glimpse each run their own countdown. The countdown is drawn
	 * from the min and max delays once it is unset (-1), and the effect then lasts the duration
	 * constant.
	 */
	private static final int STATIC_BURST_DURATION_TICKS = 14;
	private static final int STATIC_BURST_MIN_DELAY_TICKS = 20 * 60 * 4;
	private static final int STATIC_BURST_MAX_DELAY_TICKS = 20 * 60 * 9;
	private static final int ECLIPSE_DURATION_TICKS = 20 * 8;
	private static final int ECLIPSE_MIN_DELAY_TICKS = 20 * 60 * 6;
	private static final int ECLIPSE_MAX_DELAY_TICKS = 20 * 60 * 14;
	private static final float ECLIPSE_FOG_FAR_DISTANCE = 20.0F;
	private static final int INVENTORY_GLIMPSE_DURATION_TICKS = 2;
	private static final int INVENTORY_GLIMPSE_MIN_DELAY_TICKS = 20 * 60 * 5;
	private static final int INVENTORY_GLIMPSE_MAX_DELAY_TICKS = 20 * 60 * 12;
	/**
	 * How long an eclipse or inventory glimpse that was armed by a command waits for the right
	 * view: 600 ticks, or 30 seconds.
	 */
	private static final int COMMAND_VISUAL_PENDING_TICKS = 20 * 30;
	private static final int RETALIATION_WARNING_DURATION_TICKS = 20;
	/**
	 * Chance tested once per eligible tick. At 0.0005, a sighting happens on average once every
	 * 2000 eligible ticks, about 100 seconds.
	 */
	private static final double RANDOM_SIGHTING_CHANCE = 0.0005;
	private static final double CHASE_EVENT_CHANCE = 0.01;
	private static final double MIN_SIGHTING_DISTANCE = 10.0;
	private static final double MAX_SIGHTING_DISTANCE = 32.0;
	private static final double MAX_SIDEWAYS_OFFSET = 4.0;
	/**
	 * The gaze ray reaches 64 blocks from the camera. The entity's box is widened by these margins
	 * so a near miss still counts as looking.
	 */
	private static final double CAMERA_RAY_LENGTH = 64.0;
	private static final double AIM_BOX_HORIZONTAL_INFLATION = 0.35;
	private static final double AIM_BOX_VERTICAL_INFLATION = 0.15;

	/**
	 * Chase speed per tick is clamped between these bounds. The closing advantage is added on top
	 * of the player's own horizontal speed, so a player running in a straight line still loses
	 * ground.
	 */
	private static final double MIN_CHASE_SPEED_PER_TICK = 0.44;
	private static final double MAX_CHASE_SPEED_PER_TICK = 4.0;
	private static final double CHASE_CLOSING_ADVANTAGE_PER_TICK = 0.08;
	/**
	 * Beyond 56 horizontal blocks, the chase aims to reach the 56-block ring 60 ticks before the
	 * catch deadline, so the runner is in view for the final approach.
	 */
	private static final double CHASE_VISIBLE_APPROACH_DISTANCE = 56.0;
	private static final int CHASE_VISIBLE_APPROACH_TICKS = 60;
	/**
	 * Squared distances are compared against squared positions to avoid square roots: 1.5 blocks
	 * catches the player, and 6 blocks dismisses a tunnel watcher.
	 */
	private static final double CHASE_REACH_DISTANCE_SQUARED = 1.5 * 1.5;
	private static final double TUNNEL_APPROACH_DISTANCE_SQUARED = 6.0 * 6.0;
	/**
	 * Sum of per-tick yaw changes, within a short window, that counts as a quick turn. The second
	 * constant is the chance that a qualifying turn spawns a BEHIND sighting.
	 */
	private static final double QUICK_TURN_THRESHOLD_DEGREES = 105.0;
	private static final double BEHIND_TURN_SPAWN_CHANCE = 0.0025;
	/**
	 * Extra radius, beyond the mob-control entity's hit box, in which the player's projectiles are
	 * checked each tick.
	 */
	private static final double MOB_CONTROL_PROJECTILE_SCAN_RADIUS = 12.0;
	/**
	 * Fog plane distances. The near value depends on whether the player is in the nightmare
	 * dimension, and the far value depends on phase, chase or eclipse, as chosen in onRenderFog.
	 */
	private static final float HORROR_FOG_NEAR_DISTANCE = 4.0F;
	private static final float HORROR_FOG_FAR_DISTANCE = 56.0F;
	private static final float NIGHTMARE_FOG_NEAR_DISTANCE = 2.0F;
	private static final float CHASE_FOG_FAR_DISTANCE = 64.0F;
	private static final float NIGHTMARE_FOG_FAR_DISTANCE = 28.0F;
	/**
	 * Drawn top-left whenever a level is loaded. It alternates with WATCHING_TEXT while the entity
	 * watches the player unseen.
	 */
	private static final String NORMAL_VERSION_TEXT = "Minecraft Alpha v0.1.16_02";
	private static final String WATCHING_TEXT = "im watching";
	/**
	 * Skin texture used for the fake player's face in the jumpscare and inventory glimpse
	 * overlays.
	 */
	private static final ResourceLocation HEROBRINE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
			"lantavia",
			"textures/entity/herobrine.png");
	/**
	 * Sound events are created from resource ids in the mod namespace. Playback depends on the
	 * matching sound definitions being present in the resource pack.
	 */
	private static final SoundEvent JUMPSCARE_SOUND = SoundEvent
			.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lantavia", "jumpscare"));
	private static final SoundEvent STATIC_GLITCH_SOUND = SoundEvent.createVariableRangeEvent(
			ResourceLocation.fromNamespaceAndPath("lantavia", "static_glitch"));

	/**
	 * The one fake player currently in the level, or null. herobrinePosition is the authoritative
	 * spot, and freezeAndFacePlayer pushes it onto the entity every tick. During a chase, the
	 * position can exist while the entity is null because its chunk is not loaded.
	 */
	private static HerobrineRemotePlayer herobrine;
	private static Vec3 herobrinePosition;
	/**
	 * Spawn point held while the initial shrine appearance waits out its delay. It is cleared once
	 * that spawn is attempted or any other appearance spawns.
	 */
	private static Vec3 pendingInitialPosition;
	private static AppearanceType appearanceType;
	/**
	 * The level seen on the last tick. A mismatch marks a level change, and restoreNightmareBlocks
	 * writes recorded blocks back into this level.
	 */
	private static ClientLevel currentLevel;
	private static int nextFakeEntityId = FIRST_FAKE_ENTITY_ID;
	private static int initialAppearanceDelay;
	private static int initialAppearanceLifetime;
	private static int consecutiveLookTicks;
	private static int watchingTicks;
	/**
	 * For this and the other countdowns set to -1 below, -1 means "not yet scheduled": the next
	 * eligible tick draws a fresh random delay instead of counting down.
	 */
	private static int clientEventCountdown = -1;
	private static int ambientSilenceTicks;
	private static int ambientSilenceDelayTicks;
	private static int footstepsRemaining;
	private static int footstepDelay;
	private static int chaseTicks;
	private static int chaseElapsedTicks;
	private static int chaseStuckTicks;
	private static int blackoutTicks;
	private static int jumpscareTicks;
	private static int specialAppearanceLifetime;
	private static int strongScareCooldownTicks;
	private static int falseChaseTicks;
	private static int falseChaseElapsedTicks;
	private static int freezeAnimalsTicks;
	private static int nightmareSleepTicks;
	private static int nightmareTransferTimeoutTicks;
	private static int nightmareDestinationReadyTicks;
	private static int nightmareCountdownTicks;
	private static int nightmareZeroTicks;
	private static int retaliationWarningTicks;
	private static int surviveBannerTicks;
	private static int nightmareRecoveryTicks;
	private static int nightmareSaveWaitTicks;
	private static int staticBurstTicks;
	private static int staticBurstCountdown = -1;
	private static int eclipseTicks;
	private static int eclipseCountdown = -1;
	private static int inventoryGlimpseTicks;
	private static int inventoryGlimpseCountdown = -1;
	private static int eclipseCommandPendingTicks;
	private static int inventoryGlimpseCommandPendingTicks;
	/**
	 * Gaze flags are recomputed each tick from the camera ray and from line of sight, and
	 * resetGazeState clears them whenever no ordinary appearance is being judged.
	 */
	private static boolean playerLookingAtHerobrine;
	private static boolean herobrineWatchingPlayer;
	private static boolean soundPausedByHerobrine;
	private static boolean yawSampleInitialized;
	private static boolean jumpscareSoundStarted;
	private static boolean nightmareDestinationObserved;
	/**
	 * Set after the jumpscare sends HIT. It makes onClientTick count down a timeout, and
	 * onNightmareSaveComplete ignores responses while it is false.
	 */
	private static boolean nightmareSavePending;
	private static boolean nightmareSaveConfirmed;
	private static boolean nightmareRetaliation;
	private static boolean previousAttackDown;
	/**
	 * Original states of blocks that the chase broke or opened, keyed by position. Insertion order
	 * is kept, and only the first state seen per position is stored, so restoring returns the
	 * pre-chase block.
	 */
	private static final Map<BlockPos, BlockState> NIGHTMARE_CHANGED_BLOCKS = new LinkedHashMap<>();
	/**
	 * Controlled mob ids from the server, grouped by dimension id. A dimension's entry is dropped
	 * once its set empties.
	 */
	private static final Map<ResourceLocation, Set<Integer>> CONTROLLED_MOB_IDS = new HashMap<>();
	/**
	 * Projectile ids already reported as hitting the mob-control entity, so a projectile that
	 * overlaps for several ticks is sent only once per encounter.
	 */
	private static final Set<Integer> REPORTED_CONTROL_PROJECTILES = new HashSet<>();
	/**
	 * Server event id of the live mob-control encounter, or -1 when there is none. Hit reports and
	 * REMOVE payloads are matched against it.
	 */
	private static int mobControlEventId = -1;
	private static float previousPlayerYaw;
	private static float quickTurnAccumulatedDegrees;
	private static int quickTurnWindowTicks;
	private static SoundInstance falseChaseMusic;
	private static SoundInstance jumpscareSound;
	private static SoundInstance staticGlitchSound;
	private static NightmarePhase nightmarePhase = NightmarePhase.NONE;
	private static Vec3 nightmareWaitingPosition;
	/**
	 * Chat background opacity saved while the nightmare forces it to 1.0. Null means the option is
	 * not currently overridden.
	 */
	private static Double savedChatBackgroundOpacity;

	private HerobrineClientEvents() {
	}

	/**
	 * Kind of the current appearance. It decides lifetime, how gaze affects removal, whether glass
	 * counts as clear sight, culling, and whether the entity is part of the nightmare.
	 */
	private enum AppearanceType {
		INITIAL,
		RANDOM,
		TREE,
		CLOSE,
		WINDOW,
		TUNNEL,
		BEHIND,
		FROZEN_WORLD,
		MOB_CONTROL,
		NIGHTMARE_WAITING,
		CHASE
	}

	/**
	 * Main per-tick driver. Order matters: save and shutdown handling, level-change handling,
	 * death, pause, always-running timers, sensory events, then the set pieces that end the tick
	 * early (blackout and jumpscare), appearance scheduling or the nightmare, and finally
	 * per-appearance gaze and lifetime rules.
	 */
	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft client = Minecraft.getInstance();
		// Runs before the null checks, so a pending save confirmation or timeout is handled even
		// when no level or player is loaded.
		if (tickNightmareSaveAndShutdown(client)) {
			return;
		}
		if (client.level == null || client.player == null) {
			return;
		}
		// On a level change outside any nightmare, every effect is cleared, but the strong-scare
		// cooldown and event countdown survive, so changing dimension does not reset pacing.
		// During a nightmare or blackout, the sequence is kept and only level-bound pieces are
		// dropped.
		if (currentLevel != client.level) {
			if (nightmarePhase == NightmarePhase.NONE && blackoutTicks <= 0) {
				int preservedCooldown = strongScareCooldownTicks;
				int preservedEventCountdown = clientEventCountdown;
				clearDimensionEffects(client);
				strongScareCooldownTicks = preservedCooldown;
				clientEventCountdown = preservedEventCountdown;
				currentLevel = client.level;
			} else {
				preserveNightmareAcrossLevelChange(client);
			}
		}
		// A dead player ends any nightmare, jumpscare or blackout right away. The Clone handler
		// does the same when the respawn replaces the player object.
		if (!client.player.isAlive() && (nightmarePhase != NightmarePhase.NONE
				|| jumpscareTicks > 0 || blackoutTicks > 0)) {
			clearNightmareAfterDeath(client);
			return;
		}
		if (client.isPaused()) {
			return;
		}
		// These run on every unpaused tick regardless of which set piece is active, so footsteps,
		// silence and false-chase timers keep counting during other events.
		tickMobControlHitDetection(client);
		tickNightmareDynamicLight(client);
		tickStrongScareCooldown();
		tickAnimalFreeze();
		tickAmbientSilence(client);
		tickFootsteps(client);
		tickFalseChase(client);
		// While a nightmare, jumpscare, blackout or false chase runs, static, eclipse and glimpse
		// are cleared each tick along with their schedules and armed commands. Otherwise they
		// advance.
		if (isMajorSetPieceActive()) {
			clearIndependentSensoryEvents(client, true);
		} else {
			tickStaticBurst(client);
			tickEclipse(client);
			tickInventoryGlimpse(client);
		}

		// Blackout and jumpscare take over the tick. Nothing below runs, and the gaze is reset so
		// the watching text cannot show through.
		if (blackoutTicks > 0) {
			tickBlackout(client);
			resetGazeState();
			return;
		}
		if (jumpscareTicks > 0) {
			tickJumpscare(client);
			resetGazeState();
			return;
		}
		boolean spawnedThisTick = false;
		// Within the nightmare, only the sequence advances, and SLEEP skips the appearance rules
		// entirely. Outside it, shrine activation, the event scheduler, quick turns and random
		// sightings are given a chance in that order.
		if (nightmarePhase != NightmarePhase.NONE) {
			tickNightmareSequence(client);
			if (nightmarePhase == NightmarePhase.SLEEP) {
				resetGazeState();
				return;
			}
		} else {
			boolean initialScheduledThisTick = handlePendingShrineActivation(client);
			spawnedThisTick = tickInitialAppearanceDelay(client, initialScheduledThisTick);
			tickClientHorrorEventScheduler(client);
			if (falseChaseTicks <= 0 && tickQuickTurnEvent(client)) {
				spawnedThisTick = true;
			}
			// A random sighting needs no current entity, no pending initial appearance, no false
			// chase and an active horror state, and then passes the per-tick chance.
			if (herobrine == null && initialAppearanceDelay == 0 && falseChaseTicks <= 0
					&& HerobrineClientState.isActive()
					&& client.level.getRandom().nextDouble() < RANDOM_SIGHTING_CHANCE) {
				Vec3 sightingPosition = findRandomSightingPosition(client);
				if (sightingPosition != null) {
					spawnHerobrine(client, sightingPosition, AppearanceType.RANDOM);
					spawnedThisTick = true;
				}
			}
		}

		// tickChase returns true when it ended the chase, caught the player or could not run. The
		// appearance rules below are then skipped for this tick.
		if (nightmarePhase == NightmarePhase.CHASE && tickChase(client)) {
			return;
		}
		if (herobrine == null) {
			clearNightmareHerobrineLight();
			resetGazeState();
			return;
		}
		// Reapplies the stored position and turns the entity to face the player each tick, so it
		// never drifts under physics.
		freezeAndFacePlayer(client);
		tickNightmareHerobrineLight(client);

		// Nightmare appearances and server-driven mob control are never removed by being looked
		// at. Nightmare appearances are also forced visible and report no gaze.
		boolean nightmareAppearance = isNightmareAppearance();
		boolean serverControlledAppearance = appearanceType == AppearanceType.MOB_CONTROL;
		boolean gazeProtectedAppearance = nightmareAppearance || serverControlledAppearance;
		if (nightmareAppearance) {
			herobrine.setInvisible(false);
			resetGazeState();
		} else {
			playerLookingAtHerobrine = isCameraLookingAtHerobrine(client);
		}
		// A tunnel watcher disappears once the player walks within 6 blocks of it, whether or not
		// it is being looked at.
		if (appearanceType == AppearanceType.TUNNEL && herobrinePosition != null
				&& client.player.position().distanceToSqr(herobrinePosition) <= TUNNEL_APPROACH_DISTANCE_SQUARED) {
			removeHerobrine();
			return;
		}

		if (!gazeProtectedAppearance) {
			if (playerLookingAtHerobrine) {
				consecutiveLookTicks++;
			} else {
				consecutiveLookTicks = 0;
			}
		} else {
			consecutiveLookTicks = 0;
		}

		// The entity counts as watching when the player is not looking at it but a clear line
		// exists from the player's eyes to it. Window watchers let glass count as clear. Initial
		// and BEHIND appearances never count.
		if (!nightmareAppearance
				&& appearanceType != AppearanceType.INITIAL
				&& appearanceType != AppearanceType.BEHIND
				&& !playerLookingAtHerobrine
				&& hasClearLineToHerobrine(client, appearanceType == AppearanceType.WINDOW)) {
			herobrineWatchingPlayer = true;
			watchingTicks++;
		} else {
			herobrineWatchingPlayer = false;
			watchingTicks = 0;
		}

		// CLOSE vanishes after a single look tick, and most other types after 10. TUNNEL, BEHIND,
		// nightmare and mob-control appearances are exempt from gaze removal below.
		int requiredLookTicks = appearanceType == AppearanceType.CLOSE || appearanceType == AppearanceType.BEHIND
				? 1
				: LOOK_TICKS_TO_DISAPPEAR;
		if (!gazeProtectedAppearance
				&& appearanceType != AppearanceType.TUNNEL
				&& appearanceType != AppearanceType.BEHIND
				&& consecutiveLookTicks >= requiredLookTicks) {
			removeHerobrine();
			return;
		}

		// The lifetime is not decremented on the tick the entity spawned, so a lifetime of N gives
		// N full ticks after the spawn tick. A lifetime of 0 means no timed removal.
		if (appearanceType != AppearanceType.INITIAL && !gazeProtectedAppearance
				&& !spawnedThisTick && specialAppearanceLifetime > 0) {
			specialAppearanceLifetime--;
			if (specialAppearanceLifetime == 0) {
				removeHerobrine();
				return;
			}
		}

		// The initial shrine appearance uses its own short lifetime and the same rule of skipping
		// the spawn tick.
		if (appearanceType == AppearanceType.INITIAL && !spawnedThisTick && initialAppearanceLifetime > 0) {
			initialAppearanceLifetime--;
			if (initialAppearanceLifetime == 0) {
				removeHerobrine();
			}
		}
	}

	/**
	 * Hides the fake player's name tag so the profile name never floats over the entity.
	 */
	@SubscribeEvent
	public static void onRenderNameTag(RenderNameTagEvent event) {
		if (event.getEntity() instanceof HerobrineRemotePlayer) {
			event.setCanRender(TriState.FALSE);
		}
	}

	/**
	 * Draws two small white boxes for eyes on every live controlled mob in the current dimension,
	 * after entities are rendered. Positions are built in world space, and the pose is shifted by
	 * the negative camera position so they land correctly.
	 */
	@SubscribeEvent
	public static void onRenderControlledMobEyes(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) {
			return;
		}
		Set<Integer> controlledIds = CONTROLLED_MOB_IDS.get(client.level.dimension().location());
		if (controlledIds == null || controlledIds.isEmpty()) {
			return;
		}

		// The partial tick lets mob position and head yaw be interpolated between ticks, so the
		// eyes move smoothly with the mob model.
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		PoseStack poseStack = event.getPoseStack();
		Vec3 cameraPosition = event.getCamera().getPosition();
		MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();
		RenderType renderType = RenderType.debugFilledBox();
		VertexConsumer consumer = buffers.getBuffer(renderType);
		poseStack.pushPose();
		poseStack.translate(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
		// Iterates a snapshot of the id set, so the loop does not depend on the live set staying
		// unchanged while it runs.
		for (int entityId : Set.copyOf(controlledIds)) {
			Entity entity = client.level.getEntity(entityId);
			if (entity instanceof Mob mob && mob.isAlive()) {
				renderControlledMobEyes(poseStack, consumer, mob, partialTick);
			}
		}
		poseStack.popPose();
		// Flushes the filled-box batch now, since the boxes are drawn outside the normal entity
		// batch.
		buffers.endBatch(renderType);
	}

	/**
	 * During a FROZEN_WORLD appearance, while the freeze counter lasts, ticks of client-side
	 * animals within 32 blocks of the player are cancelled, so they stop in place.
	 */
	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Pre event) {
		Minecraft client = Minecraft.getInstance();
		if (freezeAnimalsTicks > 0 && herobrine != null
				&& appearanceType == AppearanceType.FROZEN_WORLD
				&& event.getEntity() instanceof Animal animal
				&& animal.level() instanceof ClientLevel
				&& client.player != null
				&& animal.position().distanceToSqr(client.player.position()) <= 32.0 * 32.0) {
			event.setCanceled(true);
		}
	}

	/**
	 * While the nightmare runs, the chat layer is drawn with an opaque background. The Post
	 * handler restores the option after every chat layer draw.
	 */
	@SubscribeEvent
	public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
		if (isNightmareSequenceActive() && event.getName().equals(VanillaGuiLayers.CHAT)) {
			beginNightmareChatBackground();
		}
	}

	/**
	 * Restores on every chat layer Post, not only during the nightmare, so the option is put back
	 * even if the phase ended between Pre and Post.
	 */
	@SubscribeEvent
	public static void onRenderGuiLayer(RenderGuiLayerEvent.Post event) {
		if (event.getName().equals(VanillaGuiLayers.CHAT)) {
			endNightmareChatBackground();
		}
	}

	/**
	 * The open chat screen gets the same opaque background treatment as the chat layer.
	 */
	@SubscribeEvent
	public static void onScreenRender(ScreenEvent.Render.Pre event) {
		if (isNightmareSequenceActive() && event.getScreen() instanceof ChatScreen) {
			beginNightmareChatBackground();
		}
	}

	/**
	 * Besides restoring the chat background, it draws static and the inventory glimpse on top of
	 * open screens, since the in-game GUI event does not cover screens.
	 */
	@SubscribeEvent
	public static void onScreenRender(ScreenEvent.Render.Post event) {
		if (event.getScreen() instanceof ChatScreen) {
			endNightmareChatBackground();
		}
		if (staticBurstTicks > 0 && !isMajorSetPieceActive()) {
			renderStaticBurst(event.getGuiGraphics(), STATIC_BURST_DURATION_TICKS - staticBurstTicks);
		}
		if (inventoryGlimpseTicks > 0 && !isMajorSetPieceActive()
				&& event.getScreen() instanceof AbstractContainerScreen) {
			renderInventoryGlimpse(event.getGuiGraphics());
		}
	}

	/**
	 * Blacks out the whole screen before the GUI draws during SLEEP, so only the sleep text from
	 * the Post handler shows.
	 */
	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Pre event) {
		if (nightmarePhase == NightmarePhase.SLEEP) {
			event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(),
					event.getGuiGraphics().guiHeight(), 0xFF000000);
		}
	}

	/**
	 * Draws overlays in priority order. Jumpscare, blackout and sleep each end the method, while
	 * the countdown, chase, recovery, false-chase pulse, static and corner text can stack.
	 */
	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Post event) {
		Minecraft client = Minecraft.getInstance();
		if (jumpscareTicks > 0) {
			renderNightmareJumpscare(event);
			return;
		}
		if (blackoutTicks > 0) {
			event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(),
					event.getGuiGraphics().guiHeight(), 0xFF000000);
			// tickBlackout holds the counter at 1, so the error text appears once 19 ticks remain
			// and stays until a save result or timeout clears the blackout.
			if (blackoutTicks < 20) {
				event.getGuiGraphics().drawCenteredString(client.font, "herobrine.err",
						event.getGuiGraphics().guiWidth() / 2, event.getGuiGraphics().guiHeight() / 2,
						0xFFFF2222);
			}
			return;
		}
		if (nightmarePhase == NightmarePhase.SLEEP) {
			event.getGuiGraphics().drawCenteredString(client.font,
					nightmareRetaliation ? "you felt weird" : "you fell asleep",
					event.getGuiGraphics().guiWidth() / 2, event.getGuiGraphics().guiHeight() / 2,
					0xFF777777);
			return;
		}
		if (nightmarePhase == NightmarePhase.COUNTDOWN || nightmarePhase == NightmarePhase.ZERO) {
			int width = event.getGuiGraphics().guiWidth();
			event.getGuiGraphics().fill(0, 0, width, 38, 0xE8000000);
			// Rounds remaining ticks up to whole seconds (1181 ticks shows 60). The number turns
			// red at 10 or fewer.
			int secondsRemaining = nightmarePhase == NightmarePhase.ZERO ? 0
					: Math.max(0, (nightmareCountdownTicks + 19) / 20);
			event.getGuiGraphics().drawCenteredString(client.font, "RUN", width / 2, 10, 0xFFFF2222);
			event.getGuiGraphics().drawCenteredString(client.font, Integer.toString(secondsRemaining), width / 2,
					24, secondsRemaining <= 10 ? 0xFFFF2222 : 0xFFFFFFFF);
		}
		if (appearanceType == AppearanceType.CHASE) {
			event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(),
					event.getGuiGraphics().guiHeight(), 0x28000000);
			// Seconds left to survive, rounded up: 600 ticks shows 30. The banner text replaces
			// the number for its first 40 ticks.
			int surviveSeconds = Math.max(0, (chaseTicks + 19) / 20);
			String chaseText = surviveBannerTicks > 0 ? "SURVIVE!"
					: "SURVIVE  " + surviveSeconds;
			event.getGuiGraphics().drawCenteredString(client.font, chaseText,
					event.getGuiGraphics().guiWidth() / 2, 8, 0xFFFF2222);
		}
		if (nightmarePhase == NightmarePhase.RECOVERY) {
			// Darkness fades linearly with the recovery ticks left. At 40 of 80 ticks left, alpha
			// is 0.5 × 180 = 90.
			float darkness = Mth.clamp(nightmareRecoveryTicks / (float) NIGHTMARE_RECOVERY_DURATION_TICKS,
					0.0F, 1.0F);
			int alpha = Mth.floor(darkness * 180.0F);
			event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(), event.getGuiGraphics().guiHeight(),
					alpha << 24);
			event.getGuiGraphics().drawCenteredString(client.font, "you woken up. but something felt wierd...",
					event.getGuiGraphics().guiWidth() / 2, event.getGuiGraphics().guiHeight() / 2, 0xFFFFFFFF);
		}
		if (falseChaseTicks > 0) {
			// The tint pulses between alpha 24 and 52, and |sin(0.18 × t)| repeats about every
			// 17.5 ticks.
			int pulseAlpha = 24
					+ (int) (Math.abs(Mth.sin(falseChaseElapsedTicks * 0.18F)) * 28.0F);
			event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(), event.getGuiGraphics().guiHeight(),
					pulseAlpha << 24);
		}
		// Drawn here only when no screen is open. With a screen open, the screen Post handler
		// draws it instead, so it is not drawn twice.
		if (staticBurstTicks > 0 && client.screen == null && !isMajorSetPieceActive()) {
			renderStaticBurst(event.getGuiGraphics(), STATIC_BURST_DURATION_TICKS - staticBurstTicks);
		}
		if (client.level == null || client.player == null) {
			return;
		}
		String text = NORMAL_VERSION_TEXT;
		if (HerobrineClientState.isActive() && herobrineWatchingPlayer
				&& (watchingTicks / WATCHING_TEXT_INTERVAL_TICKS) % 2 == 1) {
			text = WATCHING_TEXT;
		}
		event.getGuiGraphics().drawString(client.font, text, 2, 2, 0xFFFFFFFF, true);
	}

	/**
	 * Full-screen jumpscare. The random source is reseeded from the elapsed tick, so the noise and
	 * jitter stay identical across all frames of one tick and change only between ticks.
	 */
	private static void renderNightmareJumpscare(RenderGuiEvent.Post event) {
		int width = event.getGuiGraphics().guiWidth();
		int height = event.getGuiGraphics().guiHeight();
		int elapsedTicks = JUMPSCARE_DURATION_TICKS - jumpscareTicks;
		float progress = Mth.clamp(elapsedTicks / (float) JUMPSCARE_DURATION_TICKS, 0.0F, 1.0F);
		RandomSource staticRandom = RandomSource.create(0x4845524F4252494EL ^ (elapsedTicks * 341873128712L));

		event.getGuiGraphics().fill(0, 0, width, height, 0xFF000000);
		// The face grows from 0.75 to 1.75 times the larger screen side over the scare. The pulse
		// scales it ±8% across eight full sine cycles, and the jitter shrinks from 14 pixels to a
		// floor of 2.
		float pulse = 1.0F + Mth.sin(progress * (float) Math.PI * 16.0F) * 0.08F;
		int faceSize = Mth.ceil(Math.max(width, height) * (0.75F + progress) * pulse);
		int jitter = Math.max(2, Mth.floor(14.0F * (1.0F - progress)));
		int faceX = (width - faceSize) / 2 + staticRandom.nextInt(jitter * 2 + 1) - jitter;
		int faceY = (height - faceSize) / 2 + staticRandom.nextInt(jitter * 2 + 1) - jitter;
		// Samples the 8×8 region at 8,8 of the 64×64 skin, which is the front of the head in the
		// standard skin layout, and stretches it to faceSize.
		event.getGuiGraphics().blit(HEROBRINE_TEXTURE, faceX, faceY, faceSize, faceSize, 8.0F, 8.0F, 8, 8, 64, 64);
		event.getGuiGraphics().fill(0, 0, width, height, 0x38AA0000);
		for (int line = 0; line < 42; line++) {
			int y = staticRandom.nextInt(Math.max(1, height));
			int lineHeight = 1 + staticRandom.nextInt(4);
			int gray = 80 + staticRandom.nextInt(176);
			int alpha = 25 + staticRandom.nextInt(75);
			int color = (alpha << 24) | (gray << 16) | (gray << 8) | gray;
			event.getGuiGraphics().fill(0, y, width, Math.min(height, y + lineHeight), color);
		}
		// Dark scanlines every 6 pixels, with a start offset of elapsedTicks % 6, so the pattern
		// scrolls one row per tick.
		for (int y = elapsedTicks % 6; y < height; y += 6) {
			event.getGuiGraphics().fill(0, y, width, y + 1, 0x58000000);
		}
		event.getGuiGraphics().drawCenteredString(Minecraft.getInstance().font,
				"you cannot escape me",
				width / 2, height / 2 - 36, 0xFFFF2222);
	}

	/**
	 * Replaces the fog with spherical horror fog whenever shouldRenderHorrorFog allows. Cancelling
	 * the event is what makes the new plane distances take effect.
	 */
	@SubscribeEvent
	public static void onRenderFog(ViewportEvent.RenderFog event) {
		if (!shouldRenderHorrorFog(event.getCamera())) {
			return;
		}

		float farDistance;
		if (nightmarePhase == NightmarePhase.SLEEP || nightmarePhase == NightmarePhase.WARNING
				|| nightmarePhase == NightmarePhase.COUNTDOWN
				|| nightmarePhase == NightmarePhase.ZERO) {
			farDistance = NIGHTMARE_FOG_FAR_DISTANCE;
		} else if (nightmarePhase == NightmarePhase.RECOVERY) {
			// Recovery widens the far plane from the chase's 64 toward the normal 56 as the ticks
			// run out. At 40 of 80 left, progress is 0.5 and the far plane is 60.
			float recoveryProgress = 1.0F
					- Mth.clamp(nightmareRecoveryTicks / (float) NIGHTMARE_RECOVERY_DURATION_TICKS, 0.0F, 1.0F);
			farDistance = Mth.lerp(recoveryProgress, CHASE_FOG_FAR_DISTANCE, HORROR_FOG_FAR_DISTANCE);
		} else if (appearanceType == AppearanceType.CHASE) {
			farDistance = CHASE_FOG_FAR_DISTANCE;
		} else if (eclipseTicks > 0) {
			farDistance = ECLIPSE_FOG_FAR_DISTANCE;
		} else {
			farDistance = HORROR_FOG_FAR_DISTANCE;
		}
		event.setNearPlaneDistance(clientIsInNightmareDimension()
				? NIGHTMARE_FOG_NEAR_DISTANCE
				: HORROR_FOG_NEAR_DISTANCE);
		event.setFarPlaneDistance(farDistance);
		event.setFogShape(FogShape.SPHERE);
		event.setCanceled(true);
	}

	/**
	 * Fog colour follows the same phase priority as onRenderFog: near-black in the nightmare, red
	 * during the chase, and blends for recovery and eclipse.
	 */
	@SubscribeEvent
	public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
		if (!shouldRenderHorrorFog(event.getCamera())) {
			return;
		}
		if (nightmarePhase == NightmarePhase.SLEEP || nightmarePhase == NightmarePhase.WARNING
				|| nightmarePhase == NightmarePhase.COUNTDOWN
				|| nightmarePhase == NightmarePhase.ZERO) {
			event.setRed(0.015F);
			event.setGreen(0.018F);
			event.setBlue(0.022F);
		} else if (nightmarePhase == NightmarePhase.RECOVERY) {
			float recoveryProgress = 1.0F
					- Mth.clamp(nightmareRecoveryTicks / (float) NIGHTMARE_RECOVERY_DURATION_TICKS, 0.0F, 1.0F);
			event.setRed(Mth.lerp(recoveryProgress, 0.10F, event.getRed()));
			event.setGreen(Mth.lerp(recoveryProgress, 0.025F, event.getGreen()));
			event.setBlue(Mth.lerp(recoveryProgress, 0.025F, event.getBlue()));
		} else if (appearanceType == AppearanceType.CHASE) {
			event.setRed(0.10F);
			event.setGreen(0.025F);
			event.setBlue(0.025F);
		} else if (eclipseTicks > 0) {
			// Eclipse strength is a triangle over its duration: 0 at the start and end, 1 at the
			// midpoint (80 of 160 ticks left), and 0.5 at 40 or 120 ticks left.
			float eclipseProgress = 1.0F - Math.abs((eclipseTicks / (float) ECLIPSE_DURATION_TICKS) - 0.5F) * 2.0F;
			event.setRed(Mth.lerp(eclipseProgress, event.getRed(), 0.05F));
			event.setGreen(Mth.lerp(eclipseProgress, event.getGreen(), 0.03F));
			event.setBlue(Mth.lerp(eclipseProgress, event.getBlue(), 0.05F));
		}
	}

	/**
	 * Shakes the camera roll by up to ±1.5 degrees while the chase appearance is active, driven by
	 * the chase's elapsed ticks.
	 */
	@SubscribeEvent
	public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		if (appearanceType != AppearanceType.CHASE) {
			return;
		}
		float shake = Mth.sin(chaseElapsedTicks * 0.7F) * 1.5F;
		event.setRoll(event.getRoll() + shake);
	}

	/**
	 * Leaving the server wipes every effect, the mob-control data and the shared horror state, so
	 * nothing carries into the next session.
	 */
	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		resetClientSession(Minecraft.getInstance());
	}

	/**
	 * A respawn after death during a nightmare, jumpscare or blackout clears the sequence, as
	 * onClientTick does for a dead player.
	 */
	@SubscribeEvent
	public static void onPlayerClone(ClientPlayerNetworkEvent.Clone event) {
		if (event.getOldPlayer().isDeadOrDying()
				&& (nightmarePhase != NightmarePhase.NONE || jumpscareTicks > 0 || blackoutTicks > 0)) {
			clearNightmareAfterDeath(Minecraft.getInstance());
		}
	}

	/**
	 * Command entry point: it replies in chat, ignores the strong-scare cooldown, and arms eclipse
	 * or glimpse when they cannot show yet.
	 */
	public static void triggerCommandEvent(String eventName) {
		triggerEvent(eventName, true);
	}

	/**
	 * Silent entry point: during the strong-scare cooldown, any strong event is turned into
	 * footsteps.
	 */
	public static void triggerDirectedEvent(String eventName) {
		triggerEvent(eventName, false);
	}

	/**
	 * Server reply to the HIT report. A confirmed save lets the next tick show the error screen
	 * and close the client. A refused save cancels the blackout and keeps the game running.
	 */
	public static void onNightmareSaveComplete(boolean saved) {
		if (!nightmareSavePending) {
			LantaVia.LOGGER.warn("Ignored a nightmare save response without a pending shutdown");
			return;
		}
		if (saved) {
			nightmareSaveConfirmed = true;
			return;
		}

		clearPendingNightmareShutdown();
		blackoutTicks = 0;
		Minecraft client = Minecraft.getInstance();
		if (client.player != null) {
			client.player.sendSystemMessage(Component.literal(
					"Minecraft was left open because the world save could not be confirmed."));
		}
		LantaVia.LOGGER.error("Cancelled the nightmare shutdown because the server did not confirm a save");
	}

	/**
	 * REMOVE ends only the encounter with the matching event id. A matching live encounter is
	 * moved by any other action. Only SPAWN starts a new encounter, and only in the same
	 * dimension with the chunk loaded and no nightmare running.
	 */
	public static void onMobControlHerobrine(MobControlHerobrinePayload payload) {
		// REMOVE is handled before any level check, so it still ends a matching encounter after a
		// dimension change.
		Minecraft client = Minecraft.getInstance();
		if (payload.action() == MobControlHerobrinePayload.REMOVE) {
			if (mobControlEventId == payload.eventId()) {
				if (appearanceType == AppearanceType.MOB_CONTROL) {
					removeHerobrine();
				} else {
					clearMobControlClientState();
				}
			}
			return;
		}
		if (client.level == null || client.player == null
				|| !client.level.dimension().location().equals(payload.dimension())
				|| nightmarePhase != NightmarePhase.NONE || jumpscareTicks > 0 || blackoutTicks > 0) {
			return;
		}

		Vec3 position = new Vec3(payload.x(), payload.y(), payload.z());
		BlockPos blockPosition = BlockPos.containing(position);
		// Chunk coordinates are block coordinates shifted right by 4, i.e. divided by 16 and
		// rounded down.
		if (!client.level.getChunkSource()
				.hasChunk(blockPosition.getX() >> 4, blockPosition.getZ() >> 4)) {
			return;
		}
		if (mobControlEventId == payload.eventId()
				&& appearanceType == AppearanceType.MOB_CONTROL && herobrine != null) {
			moveMobControlHerobrine(client, position);
			return;
		}
		if (payload.action() != MobControlHerobrinePayload.SPAWN) {
			return;
		}

		// The id is assigned after clearAppearance, because removing a previous mob-control
		// appearance resets mobControlEventId to -1. If the spawn fails, the id is cleared again.
		clearAppearance();
		mobControlEventId = payload.eventId();
		spawnHerobrine(client, position, AppearanceType.MOB_CONTROL);
		if (herobrine == null) {
			clearMobControlClientState();
		}
	}

	/**
	 * Adds or removes one mob id for a dimension. An emptied set is dropped, so the eye renderer
	 * finds no entry for that dimension.
	 */
	public static void onControlledMobState(ControlledMobStatePayload payload) {
		Set<Integer> controlledIds = CONTROLLED_MOB_IDS.computeIfAbsent(payload.dimension(),
				ignored -> new HashSet<>());
		if (payload.controlled()) {
			controlledIds.add(payload.entityId());
		} else {
			controlledIds.remove(payload.entityId());
			if (controlledIds.isEmpty()) {
				CONTROLLED_MOB_IDS.remove(payload.dimension());
			}
		}
	}

	/**
	 * Shared dispatcher for commands and directed events. It refuses during any nightmare stage or
	 * a mob-control encounter, except the retaliation chase, which may replace mob control.
	 */
	private static void triggerEvent(String eventName, boolean showFeedback) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) {
			return;
		}
		if (nightmarePhase != NightmarePhase.NONE || jumpscareTicks > 0 || blackoutTicks > 0) {
			if (showFeedback) {
				client.player.sendSystemMessage(Component.literal(
						"[Herobrine Events] Cannot trigger " + eventName + " while a nightmare chase is active."));
			}
			return;
		}
		if (appearanceType == AppearanceType.MOB_CONTROL
				&& !eventName.equals("nightmare_chase_retaliation")) {
			if (showFeedback) {
				client.player.sendSystemMessage(Component.literal(
						"[Herobrine Events] Cannot replace an active mob-control encounter."));
			}
			return;
		}
		// Directed strong events during the cooldown are downgraded to footsteps instead of being
		// dropped.
		if (!showFeedback && strongScareCooldownTicks > 0 && isStrongScareEvent(eventName)) {
			startFootsteps();
			return;
		}

		// Each case yields whether the event actually started. Sighting cases check herobrine
		// after spawning, because spawnHerobrine leaves it null when registration fails.
		boolean succeeded = switch (eventName) {
			case "footsteps" -> {
				startFootsteps();
				yield true;
			}
			case "ambient_silence" -> startAmbientSilence(client);
			case "cave_silence" -> startCaveSilence(client);
			case "client_message" -> {
				sendLocalEerieMessage(client);
				yield true;
			}
			case "random_sighting" -> {
				prepareCommandAppearance(client);
				Vec3 position = findRandomSightingPosition(client);
				if (position != null) {
					spawnHerobrine(client, position, AppearanceType.RANDOM);
				}
				yield herobrine != null;
			}
			// Plays footsteps and also tries a sighting when none exists. It reports success even
			// if no position was found.
			case "footsteps_sighting" -> {
				startFootsteps();
				if (herobrine == null) {
					Vec3 position = findRandomSightingPosition(client);
					if (position != null) {
						spawnHerobrine(client, position, AppearanceType.RANDOM);
					}
				}
				yield true;
			}
			case "tree_watcher" -> {
				prepareCommandAppearance(client);
				yield startTreeWatcher(client);
			}
			case "close_sighting" -> {
				prepareCommandAppearance(client);
				yield startCloseSighting(client);
			}
			case "window_watcher" -> {
				prepareCommandAppearance(client);
				yield startWindowWatcher(client, true);
			}
			case "tunnel_watcher" -> {
				prepareCommandAppearance(client);
				yield startTunnelWatcher(client);
			}
			case "behind_you" -> {
				prepareCommandAppearance(client);
				yield startForcedBehindYou(client);
			}
			case "false_chase" -> {
				prepareCommandAppearance(client);
				yield startFalseChase(client);
			}
			// Needs a live animal within 32 blocks and a spot 6 to 12 blocks ahead in clear view.
			// Then both the freeze and the appearance last 20 ticks; otherwise any spawned entity
			// is removed.
			case "frozen_animals" -> {
				prepareCommandAppearance(client);
				boolean hasNearbyAnimals = client.level.getEntitiesOfClass(
						Animal.class,
						client.player.getBoundingBox().inflate(32.0)).stream()
						.filter(LivingEntity::isAlive)
						.anyMatch(animal -> animal.position().distanceToSqr(client.player.position()) <= 32.0 * 32.0);
				Vec3 facing = Vec3.directionFromRotation(0.0F, client.player.getYRot());
				Vec3 position = hasNearbyAnimals
						? findGroundPosition(client, facing, 6.0, 12.0, 2.0, 4.0, 12.0, 24)
						: null;
				if (position != null) {
					spawnHerobrine(client, position, AppearanceType.FROZEN_WORLD);
				}
				if (herobrine != null && hasClearLineToHerobrine(client, false)) {
					freezeAnimalsTicks = ANIMAL_FREEZE_DURATION_TICKS;
					specialAppearanceLifetime = ANIMAL_FREEZE_DURATION_TICKS;
				} else {
					removeHerobrine();
				}
				yield herobrine != null;
			}
			case "static_burst" -> startStaticBurst(client, true);
			case "eclipse" -> startEclipse(client, true);
			case "inventory_glimpse" -> startInventoryGlimpse(client, true);
			case "nightmare_chase" -> {
				prepareCommandAppearance(client);
				yield startChase(client, false);
			}
			case "nightmare_chase_retaliation" -> {
				prepareCommandAppearance(client);
				yield startChase(client, true);
			}
			default -> false;
		};
		// A successful strong event starts the cooldown. An inventory glimpse that was only armed
		// is skipped here, and tickInventoryGlimpse starts the cooldown when it actually fires.
		if (succeeded) {
			if (isStrongScareEvent(eventName)
					&& (!eventName.equals("inventory_glimpse") || inventoryGlimpseCommandPendingTicks <= 0)
					&& client.level != null) {
				beginStrongScareCooldown(client.level.getRandom());
			}
		}
		if (showFeedback) {
			String result = succeeded ? successfulCommandEventMessage(eventName)
					: commandEventFailureMessage(eventName);
			client.player.sendSystemMessage(Component.literal("[Herobrine Events] " + result));
		}
	}

	/**
	 * Armed eclipse and glimpse get a different success text, because they have not been shown
	 * yet.
	 */
	private static String successfulCommandEventMessage(String eventName) {
		if (eventName.equals("eclipse") && eclipseCommandPendingTicks > 0) {
			return "Armed client event: eclipse; it will begin when gameplay is visible.";
		}
		if (eventName.equals("inventory_glimpse") && inventoryGlimpseCommandPendingTicks > 0) {
			return "Armed client event: inventory_glimpse; open a container within 30 seconds.";
		}
		return "Triggered client event: " + eventName;
	}

	private static String commandEventFailureMessage(String eventName) {
		return switch (eventName) {
			case "window_watcher" -> "Could not trigger window_watcher; stand inside near a glass window with clear ground outside.";
			case "tunnel_watcher" -> "Could not trigger tunnel_watcher; stand near one end of a straight enclosed tunnel at least 10 blocks long.";
			case "frozen_animals" -> "Could not trigger frozen_animals; at least one animal and a valid Herobrine position are needed nearby.";
			case "ambient_silence" -> "Could not trigger ambient_silence while a screen is open or another silence event is active.";
			case "inventory_glimpse" -> "Could not trigger inventory_glimpse while another major scare is active.";
			case "static_burst", "eclipse" -> "Could not trigger " + eventName + " while another major scare is active.";
			default -> "Could not trigger " + eventName + "; no safe visible position was available nearby.";
		};
	}

	/**
	 * Commands clear any appearance, the nightmare state, a false chase and the blackout first, so
	 * the requested event starts from a blank scene.
	 */
	private static void prepareCommandAppearance(Minecraft client) {
		clearAppearance();
		clearNightmareState();
		stopFalseChase(client);
		blackoutTicks = 0;
	}

	/**
	 * Events that start the strong-scare cooldown on success and that the cooldown downgrades when
	 * directed. Static burst and eclipse are not counted.
	 */
	private static boolean isStrongScareEvent(String eventName) {
		return eventName.equals("window_watcher")
				|| eventName.equals("tunnel_watcher")
				|| eventName.equals("behind_you")
				|| eventName.equals("close_sighting")
				|| eventName.equals("false_chase")
				|| eventName.equals("frozen_animals")
				|| eventName.equals("nightmare_chase")
				|| eventName.equals("inventory_glimpse");
	}

	/**
	 * Places the entity 3 to 7 blocks behind the body yaw, within 1.5 blocks sideways and 2.5 to 8
	 * blocks actual distance. The lifetime of 3 is the only way it leaves, since BEHIND ignores
	 * gaze.
	 */
	private static boolean startForcedBehindYou(Minecraft client) {
		if (client.player == null) {
			return false;
		}
		Vec3 behindPlayer = Vec3.directionFromRotation(0.0F, client.player.getYRot()).scale(-1.0);
		Vec3 position = findGroundPosition(client, behindPlayer, 3.0, 7.0, 1.5, 2.5, 8.0, 16);
		if (position == null) {
			return false;
		}
		spawnHerobrine(client, position, AppearanceType.BEHIND);
		if (herobrine == null) {
			return false;
		}
		specialAppearanceLifetime = 3;
		return true;
	}

	/**
	 * Horror fog is used only with a level and player loaded, no blindness, and the camera not
	 * inside a fluid, so vanilla fog stays in charge of those cases.
	 */
	private static boolean shouldRenderHorrorFog(Camera camera) {
		Minecraft client = Minecraft.getInstance();
		return client.level != null && client.player != null
				&& !client.player.hasEffect(MobEffects.BLINDNESS)
				&& camera.getFluidInCamera() == FogType.NONE;
	}

	private static boolean clientIsInNightmareDimension() {
		ClientLevel level = Minecraft.getInstance().level;
		return level != null && level.dimension().equals(HerobrineDimensions.NIGHTMARE);
	}

	/**
	 * Consumes a pending shrine activation for the current dimension and schedules the initial
	 * appearance 3 blocks above the shrine's centre. It returns true so the delay is not
	 * decremented on the tick it was set.
	 */
	private static boolean handlePendingShrineActivation(Minecraft client) {
		if (client.level == null || initialAppearanceDelay > 0
				|| appearanceType == AppearanceType.INITIAL
				|| appearanceType == AppearanceType.MOB_CONTROL) {
			return false;
		}
		HerobrineClientState.PendingShrineActivation activation = HerobrineClientState
				.takePendingShrineActivation(client.level.dimension().location());
		if (activation == null) {
			return false;
		}
		clearAppearance();
		stopFalseChase(client);
		pendingInitialPosition = new Vec3(
				activation.shrineCenter().getX() + 0.5,
				activation.shrineCenter().getY() + 3.0,
				activation.shrineCenter().getZ() + 0.5);
		initialAppearanceDelay = INITIAL_APPEARANCE_DELAY_TICKS;
		initialAppearanceLifetime = 0;
		return true;
	}

	/**
	 * Counts the delay down and spawns at 0. It returns true only when the initial entity actually
	 * registered, which marks the spawn tick for the lifetime rule.
	 */
	private static boolean tickInitialAppearanceDelay(Minecraft client, boolean scheduledThisTick) {
		if (scheduledThisTick || initialAppearanceDelay <= 0) {
			return false;
		}

		initialAppearanceDelay--;
		if (initialAppearanceDelay != 0 || pendingInitialPosition == null) {
			return false;
		}
		spawnHerobrine(client, pendingInitialPosition, AppearanceType.INITIAL);
		pendingInitialPosition = null;
		if (herobrine == null) {
			initialAppearanceLifetime = 0;
			return false;
		}
		initialAppearanceLifetime = INITIAL_APPEARANCE_DURATION_TICKS;
		return true;
	}

	/**
	 * Natural event clock. It is unset while horror is inactive, paused during a false chase or a
	 * sensory event, drawn once unset, counted down, and fired at 0, after which a new delay is
	 * drawn.
	 */
	private static void tickClientHorrorEventScheduler(Minecraft client) {
		if (!HerobrineClientState.isActive() || client.level == null) {
			clientEventCountdown = -1;
			return;
		}
		if (falseChaseTicks > 0 || hasActiveIndependentSensoryEvent()) {
			return;
		}
		RandomSource random = client.level.getRandom();
		int escalationStage = HerobrineClientState.getEscalationStage(client.level.getGameTime());
		if (clientEventCountdown < 0) {
			clientEventCountdown = nextClientEventDelay(random, escalationStage);
			return;
		}
		if (clientEventCountdown > 0) {
			clientEventCountdown--;
			return;
		}
		triggerClientHorrorEvent(client, random, escalationStage);
		clientEventCountdown = nextClientEventDelay(random, escalationStage);
	}

	/**
	 * Delay ranges narrow with escalation stage, which is clamped to 0 to 4. Stage 0 gives 4800 to
	 * 8400 ticks, and stage 4 or higher gives 1200 to 3000 ticks.
	 */
	private static int nextClientEventDelay(RandomSource random, int escalationStage) {
		int[] minimumSeconds = { 240, 180, 120, 90, 60 };
		int[] maximumSeconds = { 420, 360, 300, 240, 150 };
		int stage = Mth.clamp(escalationStage, 0, minimumSeconds.length - 1);
		int minimum = minimumSeconds[stage] * 20;
		int maximum = maximumSeconds[stage] * 20;
		return minimum + random.nextInt(maximum - minimum + 1);
	}

	/**
	 * Strong scares are tried only off cooldown. The chase comes first at 1% from stage 3. One
	 * roll is then shared by the cumulative thresholds, so a low roll that fails a window can fall
	 * through to the tunnel, false chase or close sighting.
	 */
	private static void triggerClientHorrorEvent(Minecraft client, RandomSource random, int escalationStage) {
		if (strongScareCooldownTicks <= 0) {
			if (escalationStage >= 3 && random.nextDouble() < CHASE_EVENT_CHANCE
					&& startChase(client, false)) {
				beginStrongScareCooldown(random);
				return;
			}
			int strongRoll = random.nextInt(100);
			if (escalationStage >= 1 && strongRoll < 18 && startWindowWatcher(client)) {
				beginStrongScareCooldown(random);
				return;
			}
			if (escalationStage >= 2 && strongRoll < 32 && startTunnelWatcher(client)) {
				beginStrongScareCooldown(random);
				return;
			}
			if (escalationStage >= 2 && strongRoll < 44 && startFalseChase(client)) {
				beginStrongScareCooldown(random);
				return;
			}
			if (escalationStage >= 2 && strongRoll < 54 && startCloseSighting(client)) {
				beginStrongScareCooldown(random);
				return;
			}
		}
		// Weak fallback: 50% footsteps, 30% silence (footsteps if silence cannot start), and 20% a
		// chat message.
		int eventRoll = random.nextInt(100);
		if (eventRoll < 50) {
			startFootsteps();
		} else if (eventRoll < 80) {
			if (!startAmbientSilence(client)) {
				startFootsteps();
			}
		} else {
			sendLocalEerieMessage(client);
		}
	}

	private static void tickStrongScareCooldown() {
		if (strongScareCooldownTicks > 0) {
			strongScareCooldownTicks--;
		}
	}

	private static void beginStrongScareCooldown(RandomSource random) {
		strongScareCooldownTicks = MIN_STRONG_SCARE_COOLDOWN_TICKS
				+ random.nextInt(MAX_STRONG_SCARE_COOLDOWN_TICKS - MIN_STRONG_SCARE_COOLDOWN_TICKS + 1);
	}

	/**
	 * Queues four footsteps. Each played step waits 6 ticks, so the steps land at ticks t, t+7,
	 * t+14 and t+21.
	 */
	private static void startFootsteps() {
		footstepsRemaining = 4;
		footstepDelay = 0;
	}

	private static void tickFootsteps(Minecraft client) {
		if (footstepsRemaining <= 0 || client.level == null || client.player == null) {
			return;
		}
		if (footstepDelay > 0) {
			footstepDelay--;
			return;
		}

		// Each step is 3 blocks behind the player and alternates 0.55 blocks to either side (even
		// remaining counts go right), with a slightly random low pitch.
		Vec3 forward = Vec3.directionFromRotation(0.0F, client.player.getYRot());
		double side = footstepsRemaining % 2 == 0 ? 0.55 : -0.55;
		Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
		Vec3 soundPosition = client.player.position().subtract(forward.scale(3.0)).add(right.scale(side));
		client.level.playLocalSound(soundPosition.x, soundPosition.y, soundPosition.z, SoundEvents.STONE_STEP,
				SoundSource.HOSTILE, 0.9F, 0.72F + client.level.getRandom().nextFloat() * 0.12F, false);
		footstepsRemaining--;
		footstepDelay = 6;
	}

	/**
	 * Pauses all sound for 80 ticks. It is refused while any silence is running or queued, during
	 * static, or with a screen open.
	 */
	private static boolean startAmbientSilence(Minecraft client) {
		if (soundPausedByHerobrine
				|| ambientSilenceDelayTicks > 0
				|| staticBurstTicks > 0
				|| client.screen != null) {
			return false;
		}
		client.getSoundManager().pause();
		soundPausedByHerobrine = true;
		ambientSilenceTicks = AMBIENT_SILENCE_DURATION_TICKS;
		return true;
	}

	/**
	 * Plays a cave sound now and queues a full silence 18 ticks later through tickAmbientSilence.
	 */
	private static boolean startCaveSilence(Minecraft client) {
		if (soundPausedByHerobrine || ambientSilenceDelayTicks > 0 || staticBurstTicks > 0
				|| client.screen != null || client.level == null || client.player == null) {
			return false;
		}
		client.level.playLocalSound(client.player.getX(), client.player.getY(), client.player.getZ(),
				SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 1.35F, 0.62F, false);
		ambientSilenceDelayTicks = 18;
		return true;
	}

	/**
	 * The queued delay counts down to 1 and holds there while a screen is open, so the silence
	 * starts only once gameplay is visible.
	 */
	private static void tickAmbientSilence(Minecraft client) {
		if (ambientSilenceDelayTicks > 0) {
			if (ambientSilenceDelayTicks > 1) {
				ambientSilenceDelayTicks--;
			} else if (client.screen == null) {
				ambientSilenceDelayTicks = 0;
				client.getSoundManager().pause();
				soundPausedByHerobrine = true;
				ambientSilenceTicks = AMBIENT_SILENCE_DURATION_TICKS;
			}
			return;
		}
		if (!soundPausedByHerobrine) {
			return;
		}
		// The last silent tick is held while a screen is open, so sound resumes only after the
		// screen closes.
		if (ambientSilenceTicks == 1 && client.screen != null) {
			return;
		}
		ambientSilenceTicks--;
		if (ambientSilenceTicks <= 0) {
			stopAmbientSilence(client);
		}
	}

	/**
	 * Resume is skipped while the game is paused, so the sound manager stays paused under a pause
	 * menu. The flags are cleared either way.
	 */
	private static void stopAmbientSilence(Minecraft client) {
		if (soundPausedByHerobrine && !client.isPaused()) {
			client.getSoundManager().resume();
		}
		soundPausedByHerobrine = false;
		ambientSilenceTicks = 0;
		ambientSilenceDelayTicks = 0;
	}

	/**
	 * Commands (resetSchedules true) end any silence and reset all sensory schedules. Scheduled
	 * bursts refuse during a silence and leave the other countdowns running.
	 */
	private static boolean startStaticBurst(Minecraft client, boolean resetSchedules) {
		if (client.level == null || client.player == null || isMajorSetPieceActive()) {
			return false;
		}
		if (!resetSchedules && (soundPausedByHerobrine
				|| ambientSilenceDelayTicks > 0)) {
			return false;
		}
		if (resetSchedules) {
			stopAmbientSilence(client);
		}
		clearIndependentSensoryEvents(client, resetSchedules);
		staticBurstTicks = STATIC_BURST_DURATION_TICKS;
		staticGlitchSound = SimpleSoundInstance.forUI(STATIC_GLITCH_SOUND, 0.60F, 1.0F);
		client.getSoundManager().play(staticGlitchSound);
		return true;
	}

	/**
	 * Counts down a running burst, stopping its sound at 0. Otherwise it handles the schedule. At
	 * 0 it keeps retrying each tick until no screen is open and the burst starts.
	 */
	private static void tickStaticBurst(Minecraft client) {
		if (staticBurstTicks > 0) {
			staticBurstTicks--;
			if (staticBurstTicks == 0) {
				stopStaticGlitchSound(client);
			}
			return;
		}
		if (!HerobrineClientState.isActive() || client.level == null) {
			staticBurstCountdown = -1;
			return;
		}
		if (hasActiveIndependentSensoryEvent()) {
			return;
		}
		if (staticBurstCountdown < 0) {
			staticBurstCountdown = STATIC_BURST_MIN_DELAY_TICKS
					+ client.level.getRandom().nextInt(STATIC_BURST_MAX_DELAY_TICKS - STATIC_BURST_MIN_DELAY_TICKS + 1);
			return;
		}
		if (staticBurstCountdown > 0) {
			staticBurstCountdown--;
			return;
		}
		if (client.screen == null && startStaticBurst(client, false)) {
			staticBurstCountdown = -1;
		}
	}

	/**
	 * Draws 40 short bright streaks whose strength rises and falls over the burst. The frame index
	 * follows wall-clock milliseconds in 45 ms steps, so the pattern animates between frames, not
	 * only between ticks.
	 */
	private static void renderStaticBurst(GuiGraphics guiGraphics, int elapsedTicks) {
		int width = guiGraphics.guiWidth();
		int height = guiGraphics.guiHeight();
		float progress = elapsedTicks / (float) STATIC_BURST_DURATION_TICKS;
		float intensity = 1.0F - Math.abs(progress - 0.5F) * 2.0F;
		int frame = (int) (Util.getMillis() / 45L);
		for (int index = 0; index < 40; index++) {
			int noise = staticBurstNoise(index * 37, frame, index);
			int y = Math.floorMod(noise, Math.max(1, height));
			int x = Math.floorMod(noise >>> 7, Math.max(1, width));
			int length = 8 + Math.floorMod(noise >>> 15, 90);
			int alpha = Mth.clamp((int) (intensity * (60 + ((noise >>> 24) & 0x3F))), 0, 160);
			int shade = 150 + ((noise >>> 5) & 0x3F);
			int color = (alpha << 24) | (shade << 16) | (shade << 8) | shade;
			guiGraphics.fill(x, y, Math.min(width, x + length), Math.min(height, y + 1), color);
		}
		if ((frame & 1) == 0) {
			int tintAlpha = Mth.clamp((int) (intensity * 18.0F), 0, 24);
			guiGraphics.fill(0, 0, width, height, (tintAlpha << 24) | 0x400000);
		}
	}

	/**
	 * Integer hash of index and frame. Java int multiplication wraps silently, which is what
	 * scrambles the bits, and the shifted XORs spread high bits into low ones.
	 */
	private static int staticBurstNoise(int scaledIndex, int frame, int index) {
		int noise = scaledIndex * 73_428_767 ^ frame * 91_293_131 ^ index * 43_758_953;
		noise ^= noise >>> 13;
		noise *= 1_274_126_177;
		return noise ^ (noise >>> 16);
	}

	/**
	 * Starts the fog darkening for 160 ticks. A command issued while a screen is open or the
	 * player is blind arms a 600-tick wait instead, and still reports success.
	 */
	private static boolean startEclipse(Minecraft client, boolean resetSchedules) {
		if (client.level == null || client.player == null || isMajorSetPieceActive()) {
			return false;
		}
		if (client.screen != null || client.player.hasEffect(MobEffects.BLINDNESS)) {
			if (!resetSchedules) {
				return false;
			}
			clearIndependentSensoryEvents(client, true);
			eclipseCommandPendingTicks = COMMAND_VISUAL_PENDING_TICKS;
			return true;
		}
		clearIndependentSensoryEvents(client, resetSchedules);
		eclipseCommandPendingTicks = 0;
		eclipseTicks = ECLIPSE_DURATION_TICKS;
		return true;
	}

	/**
	 * An armed eclipse is retried each tick until it can show. If the wait reaches 0 first, the
	 * player is told it expired.
	 */
	private static void tickEclipse(Minecraft client) {
		if (eclipseTicks > 0) {
			eclipseTicks--;
			return;
		}
		if (eclipseCommandPendingTicks > 0) {
			if (client.screen == null && !client.player.hasEffect(MobEffects.BLINDNESS)
					&& startEclipse(client, false)) {
				eclipseCommandPendingTicks = 0;
			} else if (--eclipseCommandPendingTicks == 0) {
				client.player.sendSystemMessage(Component.literal(
						"[Herobrine Events] eclipse expired before gameplay became visible."));
			}
			return;
		}
		if (!HerobrineClientState.isActive() || client.level == null) {
			eclipseCountdown = -1;
			return;
		}
		if (hasActiveIndependentSensoryEvent()) {
			return;
		}
		if (eclipseCountdown < 0) {
			eclipseCountdown = ECLIPSE_MIN_DELAY_TICKS
					+ client.level.getRandom().nextInt(ECLIPSE_MAX_DELAY_TICKS - ECLIPSE_MIN_DELAY_TICKS + 1);
			return;
		}
		if (eclipseCountdown > 0) {
			eclipseCountdown--;
			return;
		}
		if (client.screen == null && !client.player.hasEffect(MobEffects.BLINDNESS)
				&& startEclipse(client, false)) {
			eclipseCountdown = -1;
		}
	}

	/**
	 * A 2-tick face flash over an open container screen. A command with no container open arms a
	 * 600-tick wait, during which opening one triggers it.
	 */
	private static boolean startInventoryGlimpse(Minecraft client, boolean resetSchedules) {
		if (client.level == null || client.player == null || isMajorSetPieceActive()) {
			return false;
		}
		if (!(client.screen instanceof AbstractContainerScreen<?>)) {
			if (!resetSchedules) {
				return false;
			}
			clearIndependentSensoryEvents(client, true);
			inventoryGlimpseCommandPendingTicks = COMMAND_VISUAL_PENDING_TICKS;
			return true;
		}
		clearIndependentSensoryEvents(client, resetSchedules);
		inventoryGlimpseCommandPendingTicks = 0;
		inventoryGlimpseTicks = INVENTORY_GLIMPSE_DURATION_TICKS;
		return true;
	}

	/**
	 * Both an armed glimpse that fires and a scheduled one start the strong-scare cooldown. The
	 * scheduled one also requires the cooldown to have run out.
	 */
	private static void tickInventoryGlimpse(Minecraft client) {
		if (inventoryGlimpseTicks > 0) {
			inventoryGlimpseTicks--;
			return;
		}
		if (inventoryGlimpseCommandPendingTicks > 0) {
			if (client.screen instanceof AbstractContainerScreen<?> && startInventoryGlimpse(client, false)) {
				inventoryGlimpseCommandPendingTicks = 0;
				beginStrongScareCooldown(client.level.getRandom());
			} else if (--inventoryGlimpseCommandPendingTicks == 0) {
				client.player.sendSystemMessage(Component.literal(
						"[Herobrine Events] inventory_glimpse expired; no container was opened."));
			}
			return;
		}
		if (!HerobrineClientState.isActive() || client.level == null) {
			inventoryGlimpseCountdown = -1;
			return;
		}
		if (hasActiveIndependentSensoryEvent()) {
			return;
		}
		if (inventoryGlimpseCountdown < 0) {
			inventoryGlimpseCountdown = INVENTORY_GLIMPSE_MIN_DELAY_TICKS
					+ client.level.getRandom().nextInt(
							INVENTORY_GLIMPSE_MAX_DELAY_TICKS - INVENTORY_GLIMPSE_MIN_DELAY_TICKS + 1);
			return;
		}
		if (inventoryGlimpseCountdown > 0) {
			inventoryGlimpseCountdown--;
			return;
		}
		if (strongScareCooldownTicks <= 0 && startInventoryGlimpse(client, false)) {
			inventoryGlimpseCountdown = -1;
			beginStrongScareCooldown(client.level.getRandom());
		}
	}

	/**
	 * Darkens the screen and draws the face square at a third of the smaller side, centred.
	 */
	private static void renderInventoryGlimpse(GuiGraphics guiGraphics) {
		int width = guiGraphics.guiWidth();
		int height = guiGraphics.guiHeight();
		int size = Math.max(1, Math.min(width, height) / 3);
		int x = (width - size) / 2;
		int y = (height - size) / 2;
		guiGraphics.fill(0, 0, width, height, 0x50000000);
		guiGraphics.blit(HEROBRINE_TEXTURE, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
	}

	/**
	 * Armed commands count as active, so they pause the natural schedules and the event scheduler
	 * until they fire or expire.
	 */
	private static boolean hasActiveIndependentSensoryEvent() {
		return staticBurstTicks > 0 || eclipseTicks > 0 || inventoryGlimpseTicks > 0
				|| eclipseCommandPendingTicks > 0 || inventoryGlimpseCommandPendingTicks > 0;
	}

	/**
	 * Set pieces that suppress the lighter sensory events and refuse to start new ones.
	 */
	private static boolean isMajorSetPieceActive() {
		return nightmarePhase != NightmarePhase.NONE || jumpscareTicks > 0
				|| blackoutTicks > 0 || falseChaseTicks > 0;
	}

	/**
	 * Always stops running effects and the static sound. Schedules and armed commands are reset
	 * only when asked, so a scheduled start leaves the other countdowns in place.
	 */
	private static void clearIndependentSensoryEvents(Minecraft client, boolean resetSchedules) {
		staticBurstTicks = 0;
		eclipseTicks = 0;
		inventoryGlimpseTicks = 0;
		stopStaticGlitchSound(client);
		if (resetSchedules) {
			staticBurstCountdown = -1;
			eclipseCountdown = -1;
			inventoryGlimpseCountdown = -1;
			eclipseCommandPendingTicks = 0;
			inventoryGlimpseCommandPendingTicks = 0;
		}
	}

	private static void stopStaticGlitchSound(Minecraft client) {
		if (staticGlitchSound != null) {
			client.getSoundManager().stop(staticGlitchSound);
			staticGlitchSound = null;
		}
	}

	/**
	 * Picks one of five chat lines built from the player's own profile name and shows it only
	 * locally.
	 */
	private static void sendLocalEerieMessage(Minecraft client) {
		if (client.player == null) {
			return;
		}
		String username = client.player.getGameProfile().getName();
		String[] messages = {
				username + "... turn around.",
				"I know where you sleep, " + username + ".",
				username + " was never alone.",
				"you shouldn't have come back, " + username + ".",
				username + ", i left something for you."
		};
		client.player.sendSystemMessage(Component.literal(
				messages[client.player.getRandom().nextInt(messages.length)]));
	}

	private static boolean startWindowWatcher(Minecraft client) {
		return startWindowWatcher(client, false);
	}

	/**
	 * Searches square shells of radius 1 to 10 around the player, from 2 below to 5 above, for a
	 * window block. Only the shell edges are visited: full rows on the two Z faces and rows
	 * without corners on the two X faces, so no block is tried twice. Natural starts also need
	 * night and a roof.
	 */
	private static boolean startWindowWatcher(Minecraft client, boolean commandForced) {
		if (herobrine != null || initialAppearanceDelay > 0 || client.level == null || client.player == null) {
			return false;
		}
		if (!commandForced && (!isNight(client.level)
				|| !hasRoofNearby(client.level, client.player.blockPosition()))) {
			return false;
		}

		BlockPos playerPos = client.player.blockPosition();
		for (int radius = 1; radius <= 10; radius++) {
			for (int yOffset = -2; yOffset <= 5; yOffset++) {
				for (int xOffset = -radius; xOffset <= radius; xOffset++) {
					if (tryWindowWatcherAt(client, playerPos.offset(xOffset, yOffset, -radius))
							|| tryWindowWatcherAt(client, playerPos.offset(xOffset, yOffset, radius))) {
						return true;
					}
				}
				for (int zOffset = -radius + 1; zOffset < radius; zOffset++) {
					if (tryWindowWatcherAt(client, playerPos.offset(-radius, yOffset, zOffset))
							|| tryWindowWatcherAt(client, playerPos.offset(radius, yOffset, zOffset))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The outward side is taken from the larger axis offset between window and player, with ties
	 * going to X: a window at dx 3, dz -3 faces EAST. Candidates 1 to 3 blocks out are tried at
	 * vertical offsets that prefer spots just below the window.
	 */
	private static boolean tryWindowWatcherAt(Minecraft client, BlockPos windowPosition) {
		ClientLevel level = client.level;
		if (level == null || client.player == null || !isGlassWindow(level.getBlockState(windowPosition))) {
			return false;
		}

		BlockPos playerPos = client.player.blockPosition();
		int xDifference = windowPosition.getX() - playerPos.getX();
		int zDifference = windowPosition.getZ() - playerPos.getZ();
		Direction outward;
		if (Math.abs(xDifference) >= Math.abs(zDifference)) {
			outward = xDifference >= 0 ? Direction.EAST : Direction.WEST;
		} else {
			outward = zDifference >= 0 ? Direction.SOUTH : Direction.NORTH;
		}

		int[] verticalSearchOrder = { -1, 0, -2, 1, -3, 2, -4, -5 };
		for (int outwardDistance = 1; outwardDistance <= 3; outwardDistance++) {
			BlockPos outsideColumn = windowPosition.relative(outward, outwardDistance);
			for (int yOffset : verticalSearchOrder) {
				BlockPos feet = new BlockPos(
						outsideColumn.getX(),
						windowPosition.getY() + yOffset,
						outsideColumn.getZ());
				if (!isSafeStandingPosition(level, feet)) {
					continue;
				}
				// Each candidate is spawned and kept only if the player can see it through glass.
				// Otherwise it is removed before the next candidate.
				spawnHerobrine(client, Vec3.atBottomCenterOf(feet), AppearanceType.WINDOW);
				if (herobrine != null && hasClearLineToHerobrine(client, true)) {
					specialAppearanceLifetime = WATCHER_MAX_LIFETIME_TICKS;
					return true;
				}
				removeHerobrine();
			}
		}
		return false;
	}

	/**
	 * Counts blocks tagged IMPERMEABLE and any IronBarsBlock other than iron bars themselves. In
	 * vanilla, that class also covers glass panes.
	 */
	private static boolean isGlassWindow(BlockState state) {
		return state.is(BlockTags.IMPERMEABLE)
				|| state.getBlock() instanceof IronBarsBlock && !state.is(Blocks.IRON_BARS);
	}

	/**
	 * Night is day-cycle time 13000 to 23000 of each 24000. floorMod keeps the value in range for
	 * any day count.
	 */
	private static boolean isNight(ClientLevel level) {
		long dayTime = Math.floorMod(level.getDayTime(), 24_000L);
		return dayTime >= 13_000L && dayTime <= 23_000L;
	}

	/**
	 * True if any non-air block sits 2 to 6 blocks above the player's block, as a rough test for
	 * being indoors.
	 */
	private static boolean hasRoofNearby(ClientLevel level, BlockPos playerPos) {
		for (int height = 2; height <= 6; height++) {
			if (!level.getBlockState(playerPos.above(height)).isAir()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries the facing direction, then both sides, then behind. Each direction with a long enough
	 * tunnel is spawned at its far end and kept only if it is in clear view.
	 */
	private static boolean startTunnelWatcher(Minecraft client) {
		if (herobrine != null || initialAppearanceDelay > 0 || client.player == null) {
			return false;
		}

		Direction facingDirection = client.player.getDirection();
		Direction[] directions = {
				facingDirection,
				facingDirection.getClockWise(),
				facingDirection.getCounterClockWise(),
				facingDirection.getOpposite()
		};

		for (int index = 0; index < directions.length; index++) {
			Direction direction = directions[index];
			BlockPos watcherPosition = findTunnelEnd(client.level, client.player.blockPosition(), direction);
			if (watcherPosition == null) {
				continue;
			}
			spawnHerobrine(client, Vec3.atBottomCenterOf(watcherPosition), AppearanceType.TUNNEL);
			if (herobrine != null && hasClearLineToHerobrine(client, false)) {
				specialAppearanceLifetime = WATCHER_MAX_LIFETIME_TICKS;
				return true;
			}
			removeHerobrine();
		}
		return false;
	}

	/**
	 * Walks 2 to 32 blocks along the direction. Floor height may shift by one block per step. Each
	 * step needs walls on both sides and a roof, and the walk stops at the first failure. The last
	 * valid step at 10 or more blocks is returned, so a tunnel shorter than 10 yields null.
	 */
	private static BlockPos findTunnelEnd(ClientLevel level, BlockPos origin, Direction direction) {
		if (level == null) {
			return null;
		}
		Direction left = direction.getCounterClockWise();
		Direction right = direction.getClockWise();
		BlockPos farthest = null;
		BlockPos previousFeet = origin;
		for (int distance = 2; distance <= 32; distance++) {
			BlockPos column = origin.relative(direction, distance);
			BlockPos feet = findTunnelFeet(level, column, previousFeet.getY());
			if (feet == null) {
				break;
			}
			previousFeet = feet;
			boolean leftWall = hasTunnelWall(level, feet, left);
			boolean rightWall = hasTunnelWall(level, feet, right);
			boolean roof = hasCollision(level, feet.above(2)) || hasCollision(level, feet.above(3));
			if (!roof || !leftWall || !rightWall) {
				break;
			}
			if (distance >= 10) {
				farthest = feet.immutable();
			}
		}
		return farthest;
	}

	/**
	 * Prefers the same floor height, then one down, then one up. An unloaded chunk counts as the
	 * tunnel's end.
	 */
	private static BlockPos findTunnelFeet(ClientLevel level, BlockPos column, int previousY) {
		int[] offsets = { 0, -1, 1 };
		for (int offset : offsets) {
			BlockPos feet = new BlockPos(column.getX(), previousY + offset, column.getZ());
			if (level.getChunkSource().hasChunk(feet.getX() >> 4, feet.getZ() >> 4)
					&& isSafeStandingPosition(level, feet)) {
				return feet;
			}
		}
		return null;
	}

	/**
	 * A wall counts if either of the two blocks beside the step, at feet or head height, has
	 * collision.
	 */
	private static boolean hasTunnelWall(ClientLevel level, BlockPos feet, Direction side) {
		for (int lateralDistance = 1; lateralDistance <= 2; lateralDistance++) {
			BlockPos wallFeet = feet.relative(side, lateralDistance);
			boolean solidAtFeet = hasCollision(level, wallFeet);
			boolean solidAtHead = hasCollision(level, wallFeet.above());
			if (solidAtFeet || solidAtHead) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasCollision(ClientLevel level, BlockPos pos) {
		return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
	}

	/**
	 * Turns of at least 18 degrees per tick are summed over at most 4 ticks, and a slower tick
	 * resets the sum. Example: 30 degrees a tick for 4 ticks sums to 120, passing 105. A
	 * qualifying turn then spawns BEHIND at 0.25% chance, in front of the new facing.
	 */
	private static boolean tickQuickTurnEvent(Minecraft client) {
		if (client.player == null || client.level == null) {
			yawSampleInitialized = false;
			quickTurnAccumulatedDegrees = 0.0F;
			quickTurnWindowTicks = 0;
			return false;
		}
		float currentYaw = client.player.getYRot();
		if (!yawSampleInitialized) {
			yawSampleInitialized = true;
			previousPlayerYaw = currentYaw;
			return false;
		}
		float yawChange = Math.abs(Mth.wrapDegrees(currentYaw - previousPlayerYaw));
		previousPlayerYaw = currentYaw;
		if (yawChange < 18.0F) {
			quickTurnAccumulatedDegrees = 0.0F;
			quickTurnWindowTicks = 0;
			return false;
		}
		quickTurnAccumulatedDegrees += yawChange;
		quickTurnWindowTicks++;
		// On a fifth fast tick, the window restarts from that tick's change alone, so a slow spin
		// cannot accumulate without limit.
		if (quickTurnWindowTicks > 4) {
			quickTurnAccumulatedDegrees = yawChange;
			quickTurnWindowTicks = 1;
		}
		if (quickTurnAccumulatedDegrees < QUICK_TURN_THRESHOLD_DEGREES) {
			return false;
		}
		quickTurnAccumulatedDegrees = 0.0F;
		quickTurnWindowTicks = 0;
		int escalationStage = HerobrineClientState.getEscalationStage(client.level.getGameTime());
		RandomSource random = client.level.getRandom();
		if (!HerobrineClientState.isActive() || escalationStage < 2
				|| strongScareCooldownTicks > 0 || falseChaseTicks > 0
				|| initialAppearanceDelay > 0 || herobrine != null
				|| random.nextDouble() >= BEHIND_TURN_SPAWN_CHANCE) {
			return false;
		}
		Vec3 facing = Vec3.directionFromRotation(0.0F, currentYaw);
		Vec3 position = findGroundPosition(client, facing, 3.0, 7.0, 1.5, 2.5, 8.0, 16);
		if (position == null) {
			return false;
		}
		spawnHerobrine(client, position, AppearanceType.BEHIND);
		if (herobrine == null) {
			return false;
		}
		// A quick-turn sighting lives 1 to 3 ticks, not counting the spawn tick, and starts the
		// cooldown.
		specialAppearanceLifetime = 1 + random.nextInt(3);
		beginStrongScareCooldown(random);
		return true;
	}

	/**
	 * A fake chase with no entity. Menu music plays for 240 ticks, heavy steps 3.5 blocks behind
	 * the player every 8 ticks, a heartbeat every 20 ticks, and a pulsing red tint.
	 */
	private static boolean startFalseChase(Minecraft client) {
		if (falseChaseTicks > 0 || herobrine != null || initialAppearanceDelay > 0
				|| client.level == null || client.player == null || client.screen != null) {
			return false;
		}
		clearIndependentSensoryEvents(client, true);
		falseChaseTicks = FALSE_CHASE_DURATION_TICKS;
		falseChaseElapsedTicks = 0;
		falseChaseMusic = SimpleSoundInstance.forMusic(HerobrineBetaMenuEvents.getBackgroundMusic().getEvent().value());
		client.getSoundManager().play(falseChaseMusic);
		return true;
	}

	private static void tickFalseChase(Minecraft client) {
		if (falseChaseTicks <= 0) {
			return;
		}
		falseChaseTicks--;
		falseChaseElapsedTicks++;
		if (client.level != null && client.player != null && falseChaseElapsedTicks % 8 == 0) {
			Vec3 behind = Vec3.directionFromRotation(0.0F, client.player.getYRot()).scale(-3.5);
			Vec3 soundPosition = client.player.position().add(behind);
			client.level.playLocalSound(soundPosition.x, soundPosition.y, soundPosition.z,
					SoundEvents.STONE_STEP, SoundSource.HOSTILE, 1.15F, 0.62F, false);
		}
		if (client.level != null && client.player != null && falseChaseElapsedTicks % 20 == 0) {
			client.level.playLocalSound(client.player.getX(), client.player.getY(), client.player.getZ(),
					SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 1.2F, 0.78F, false);
		}
		if (falseChaseTicks == 0 || client.level == null) {
			stopFalseChase(client);
		}
	}

	private static void stopFalseChase(Minecraft client) {
		if (falseChaseMusic != null) {
			client.getSoundManager().stop(falseChaseMusic);
		}
		falseChaseMusic = null;
		falseChaseTicks = 0;
		falseChaseElapsedTicks = 0;
	}

	private static void tickAnimalFreeze() {
		if (freezeAnimalsTicks > 0) {
			freezeAnimalsTicks--;
		}
	}

	/**
	 * Up to 32 single-sample tries 10 to 28 blocks ahead (8 sideways, 9 to 30 actual distance).
	 * Each spot needs logs or leaves within a 9×11×9 box and a clear line of sight.
	 */
	private static boolean startTreeWatcher(Minecraft client) {
		if (herobrine != null || initialAppearanceDelay > 0 || client.level == null || client.player == null) {
			return false;
		}
		Vec3 facing = Vec3.directionFromRotation(0.0F, client.player.getYRot());
		for (int attempt = 0; attempt < 32; attempt++) {
			Vec3 position = findGroundPosition(client, facing, 10.0, 28.0, 8.0, 9.0, 30.0, 1);
			if (position == null || !isNearTree(client.level, BlockPos.containing(position))) {
				continue;
			}
			spawnHerobrine(client, position, AppearanceType.TREE);
			if (herobrine != null && hasClearLineToHerobrine(client, false)) {
				return true;
			}
			removeHerobrine();
		}
		return false;
	}

	private static boolean isNearTree(ClientLevel level, BlockPos feet) {
		for (int xOffset = -4; xOffset <= 4; xOffset++) {
			for (int yOffset = -2; yOffset <= 8; yOffset++) {
				for (int zOffset = -4; zOffset <= 4; zOffset++) {
					BlockState state = level.getBlockState(feet.offset(xOffset, yOffset, zOffset));
					if (state.is(BlockTags.LOGS_THAT_BURN) || state.is(BlockTags.LEAVES)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Puts the entity 3 to 6 blocks behind the player. spawnHerobrine gives it a 160-tick
	 * lifetime, and one tick of being looked at removes it.
	 */
	private static boolean startCloseSighting(Minecraft client) {
		if (herobrine != null || initialAppearanceDelay > 0 || client.player == null) {
			return false;
		}
		Vec3 behindPlayer = Vec3.directionFromRotation(0.0F, client.player.getYRot()).scale(-1.0);
		Vec3 position = findGroundPosition(client, behindPlayer, 3.0, 6.0, 1.25, 3.0, 7.0, RANDOM_SPAWN_ATTEMPTS);
		if (position == null) {
			return false;
		}
		spawnHerobrine(client, position, AppearanceType.CLOSE);
		return herobrine != null;
	}

	/**
	 * Refuses while any Herobrine or pending initial appearance exists, and clears all lighter
	 * effects first. STARTED is sent to the server, and SLEEP then waits for the level to become
	 * the nightmare dimension.
	 */
	private static boolean startChase(Minecraft client, boolean retaliation) {
		if (herobrine != null || initialAppearanceDelay > 0 || client.player == null || client.level == null
				|| nightmarePhase != NightmarePhase.NONE) {
			return false;
		}
		// Lighter effects, silences, queued footsteps and arrival tracking are all reset, so
		// nothing from before runs into the sleep screen.
		stopFalseChase(client);
		stopAmbientSilence(client);
		clearIndependentSensoryEvents(client, true);
		footstepsRemaining = 0;
		footstepDelay = 0;
		nightmareWaitingPosition = null;
		nightmareDestinationReadyTicks = 0;
		nightmareDestinationObserved = false;

		nightmareRetaliation = retaliation;
		retaliationWarningTicks = 0;
		nightmarePhase = NightmarePhase.SLEEP;
		nightmareSleepTicks = NIGHTMARE_SLEEP_DURATION_TICKS;
		nightmareTransferTimeoutTicks = NIGHTMARE_TRANSFER_TIMEOUT_TICKS;
		nightmareCountdownTicks = 0;
		HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.STARTED);
		client.level.playLocalSound(client.player.getX(), client.player.getY(), client.player.getZ(),
				SoundEvents.AMBIENT_CAVE.value(),
				SoundSource.HOSTILE, 1.4F,
				0.55F, false);
		return true;
	}

	/**
	 * Advances one nightmare phase per tick. RECOVERY only fades out. Every phase except SLEEP
	 * aborts when the player is not in the nightmare dimension, because SLEEP is still waiting for
	 * the transfer.
	 */
	private static void tickNightmareSequence(Minecraft client) {
		if (nightmarePhase == NightmarePhase.RECOVERY) {
			nightmareRecoveryTicks--;
			if (nightmareRecoveryTicks <= 0) {
				clearNightmareState();
			}
			return;
		}
		if (nightmarePhase != NightmarePhase.SLEEP
				&& !client.level.dimension().equals(HerobrineDimensions.NIGHTMARE)) {
			abortNightmareSequence(client, "The nightmare ended because its dimension was left unexpectedly.");
			return;
		}
		// ZERO holds the 0 display for 20 ticks before the chase begins.
		if (nightmarePhase == NightmarePhase.ZERO) {
			nightmareZeroTicks--;
			if (nightmareZeroTicks <= 0) {
				beginNightmareChase(client);
			}
			return;
		}
		// The retaliation warning keeps the waiting entity and its light alive for 20 ticks, then
		// switches to the countdown.
		if (nightmarePhase == NightmarePhase.WARNING) {
			ensureWaitingHerobrine(client);
			if (isHerobrineRegistered(client)) {
				tickNightmareHerobrineLight(client);
			}
			retaliationWarningTicks--;
			if (retaliationWarningTicks <= 0) {
				nightmarePhase = NightmarePhase.COUNTDOWN;
				client.player.sendSystemMessage(Component.literal("<Herobrine> RUN"));
			}
			return;
		}
		// SLEEP waits for the transfer. It aborts after 600 ticks, and requires the nightmare
		// dimension, arrival within 16 blocks of the expected destination (checked once), both
		// chunks loaded for 5 ticks in a row, and the 60-tick sleep to have elapsed.
		if (nightmarePhase == NightmarePhase.SLEEP) {
			if (nightmareSleepTicks > 0) {
				nightmareSleepTicks--;
			}
			if (nightmareTransferTimeoutTicks > 0) {
				nightmareTransferTimeoutTicks--;
			}
			if (nightmareTransferTimeoutTicks == 0) {
				abortNightmareSequence(client, "The nightmare could not be entered safely.");
				return;
			}
			if (!client.level.dimension().equals(HerobrineDimensions.NIGHTMARE)) {
				nightmareDestinationReadyTicks = 0;
				return;
			}
			Vec3 expectedDestination = HerobrineNightmareArena.destination(client.player.getUUID());
			if (!nightmareDestinationObserved && client.player.position()
					.distanceToSqr(expectedDestination) > NIGHTMARE_DESTINATION_TOLERANCE_SQUARED) {
				nightmareDestinationReadyTicks = 0;
				return;
			}
			nightmareDestinationObserved = true;
			Vec3 waitingPosition = findNightmareWaitingPosition(client);
			BlockPos playerPos = client.player.blockPosition();
			BlockPos waitingBlockPos = BlockPos.containing(waitingPosition);
			if (!client.level.getChunkSource().hasChunk(playerPos.getX() >> 4, playerPos.getZ() >> 4)
					|| !client.level.getChunkSource()
							.hasChunk(waitingBlockPos.getX() >> 4, waitingBlockPos.getZ() >> 4)) {
				nightmareDestinationReadyTicks = 0;
				return;
			}
			nightmareDestinationReadyTicks++;
			if (nightmareDestinationReadyTicks < NIGHTMARE_DESTINATION_READY_TICKS
					|| nightmareSleepTicks > 0) {
				return;
			}
			nightmareWaitingPosition = waitingPosition;
			spawnHerobrine(client, nightmareWaitingPosition, AppearanceType.NIGHTMARE_WAITING);
			// A failed spawn leaves the phase in SLEEP, so it is retried on the next tick while
			// the transfer timeout keeps counting.
			if (herobrine == null) {
				return;
			}
			nightmareDestinationReadyTicks = 0;
			nightmareCountdownTicks = NIGHTMARE_COUNTDOWN_TICKS;
			if (nightmareRetaliation) {
				nightmarePhase = NightmarePhase.WARNING;
				retaliationWarningTicks = RETALIATION_WARNING_DURATION_TICKS;
				client.player.sendSystemMessage(Component.literal("<Herobrine> you shouldnt have hit me"));
			} else {
				nightmarePhase = NightmarePhase.COUNTDOWN;
				client.player.sendSystemMessage(Component.literal("<Herobrine> RUN"));
			}
			return;
		}
		if (nightmarePhase != NightmarePhase.COUNTDOWN) {
			return;
		}
		ensureWaitingHerobrine(client);
		if (isHerobrineRegistered(client)) {
			tickNightmareHerobrineLight(client);
		}
		nightmareCountdownTicks--;
		if (nightmareCountdownTicks > 0) {
			// A click plays on each of the last ten whole seconds.
			if (nightmareCountdownTicks % 20 == 0 && nightmareCountdownTicks <= 200) {
				client.level.playLocalSound(client.player.getX(), client.player.getY(), client.player.getZ(),
						SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.HOSTILE, 0.7F, 0.55F, false);
			}
			return;
		}
		nightmarePhase = NightmarePhase.ZERO;
		nightmareZeroTicks = NIGHTMARE_ZERO_HOLD_TICKS;
	}

	/**
	 * Turns the waiting entity into the chaser, re-spawning it at its last known spot if it
	 * dropped out of the level. The corridor to the player is breached at once, before the first
	 * step.
	 */
	private static void beginNightmareChase(Minecraft client) {
		Vec3 chaseStart = herobrinePosition != null ? herobrinePosition : nightmareWaitingPosition;
		if (chaseStart == null) {
			abortNightmareSequence(client, "The nightmare lost Herobrine's starting position.");
			return;
		}
		if (!isHerobrineRegistered(client)) {
			discardHerobrineEntityOnly();
			herobrinePosition = chaseStart;
			appearanceType = AppearanceType.CHASE;
			ensureChaseHerobrine(client);
		} else {
			appearanceType = AppearanceType.CHASE;
			specialAppearanceLifetime = 0;
			resetGazeState();
		}
		nightmareWaitingPosition = null;
		nightmarePhase = NightmarePhase.CHASE;
		if (herobrine != null) {
			herobrine.setSprinting(true);
		}
		chaseTicks = CHASE_DURATION_TICKS;
		chaseElapsedTicks = 0;
		chaseStuckTicks = 0;
		surviveBannerTicks = SURVIVE_BANNER_DURATION_TICKS;
		breachNightmareCorridor(client.level, herobrinePosition, client.player.position());
		freezeAndFacePlayer(client);
		client.player.sendSystemMessage(Component.literal("<Herobrine> SURVIVE!"));
		LantaVia.LOGGER.info("Nightmare chase started {} blocks from the player",
				String.format("%.1f", herobrinePosition.distanceTo(client.player.position())));
	}

	/**
	 * Re-spawns the waiting entity when it is missing. Position and type are stored even when the
	 * chunk is unloaded, so the next tick can retry.
	 */
	private static boolean ensureWaitingHerobrine(Minecraft client) {
		if (isHerobrineRegistered(client)) {
			return true;
		}
		if (client.level == null || nightmareWaitingPosition == null) {
			return false;
		}
		discardHerobrineEntityOnly();
		herobrinePosition = nightmareWaitingPosition;
		appearanceType = AppearanceType.NIGHTMARE_WAITING;
		BlockPos position = BlockPos.containing(nightmareWaitingPosition);
		if (!client.level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
			return false;
		}
		spawnHerobrine(client, nightmareWaitingPosition, AppearanceType.NIGHTMARE_WAITING);
		return isHerobrineRegistered(client);
	}

	/**
	 * One chase step. The speed is set so the entity reaches the player by tick 400 of the chase.
	 * Example: 40 blocks away at tick 100 with the player moving 0.28 per tick gives 38.5/300 +
	 * 0.28 + 0.08 ≈ 0.49 blocks per tick.
	 */
	private static boolean tickChase(Minecraft client) {
		if (client.player == null || client.level == null) {
			return true;
		}
		if (!client.level.dimension().equals(HerobrineDimensions.NIGHTMARE)) {
			abortNightmareSequence(client, "The nightmare ended because its dimension was left unexpectedly.");
			return true;
		}
		if (herobrinePosition == null) {
			completeNightmareSurvival(client);
			return true;
		}
		boolean entityAvailable = ensureChaseHerobrine(client);
		// Catching needs a registered entity. While its chunk is unloaded, the chase still moves
		// the stored position but cannot end with a catch.
		if (entityAvailable && herobrinePosition.distanceToSqr(client.player.position()) <= CHASE_REACH_DISTANCE_SQUARED) {
			beginSafeHorrorSequence(client);
			return true;
		}

		chaseTicks--;
		chaseElapsedTicks++;
		if (surviveBannerTicks > 0) {
			surviveBannerTicks--;
		}
		if (chaseTicks <= 0) {
			completeNightmareSurvival(client);
			return true;
		}

		Vec3 playerPosition = client.player.position();
		Vec3 positionBeforeTerrainStep = herobrinePosition;
		double dx = playerPosition.x - herobrinePosition.x;
		double dz = playerPosition.z - herobrinePosition.z;
		double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
		double playerHorizontalSpeed = Math.min(1.0,
				client.player.getDeltaMovement().horizontalDistance());
		int fastApproachDeadline = CHASE_CATCH_DEADLINE_TICKS - CHASE_VISIBLE_APPROACH_TICKS;
		int deadlineTicksRemaining;
		double distanceToDeadline;
		// Farther than 56 blocks, the target is the 56-block ring by tick 340. Example: 80 blocks
		// at tick 0 gives 24/340 + 0.28 + 0.08 = 0.43, which the clamp raises to 0.44.
		if (horizontalDistance > CHASE_VISIBLE_APPROACH_DISTANCE) {
			deadlineTicksRemaining = Math.max(1, fastApproachDeadline - chaseElapsedTicks);
			distanceToDeadline = horizontalDistance - CHASE_VISIBLE_APPROACH_DISTANCE;
		} else {
			deadlineTicksRemaining = Math.max(1, CHASE_CATCH_DEADLINE_TICKS - chaseElapsedTicks);
			distanceToDeadline = Math.max(0.0, horizontalDistance - Math.sqrt(CHASE_REACH_DISTANCE_SQUARED));
		}
		double deadlineSpeed = distanceToDeadline / deadlineTicksRemaining
				+ playerHorizontalSpeed + CHASE_CLOSING_ADVANTAGE_PER_TICK;
		double chaseSpeed = Mth.clamp(Math.max(MIN_CHASE_SPEED_PER_TICK, deadlineSpeed),
				MIN_CHASE_SPEED_PER_TICK, MAX_CHASE_SPEED_PER_TICK);
		// If one step would bring it within reach, it snaps onto the player and the jumpscare
		// starts, instead of stepping past.
		if (entityAvailable && horizontalDistance <= chaseSpeed + Math.sqrt(CHASE_REACH_DISTANCE_SQUARED)) {
			herobrinePosition = playerPosition;
			freezeAndFacePlayer(client);
			beginSafeHorrorSequence(client);
			return true;
		}
		// Horizontal steps go through terrain-aware placement. With no horizontal gap, it only
		// climbs or drops toward the player's height by at most one step.
		if (horizontalDistance > 1.0E-6) {
			double nextX = herobrinePosition.x + (dx / horizontalDistance) * chaseSpeed;
			double nextZ = herobrinePosition.z + (dz / horizontalDistance) * chaseSpeed;
			herobrinePosition = findBestChaseStep(client.level, playerPosition, herobrinePosition,
					nextX, nextZ, chaseSpeed);
		} else {
			herobrinePosition = herobrinePosition.add(0.0,
					Mth.clamp(client.player.getY() - herobrinePosition.y, -chaseSpeed, chaseSpeed), 0.0);
		}

		// Moving less than 0.05 blocks (0.0025 squared) for 8 ticks in a row counts as stuck. It
		// is then pushed straight at the player, ignoring terrain, and the counter resets.
		if (herobrinePosition.distanceToSqr(positionBeforeTerrainStep) < 0.0025) {
			chaseStuckTicks++;
		} else {
			chaseStuckTicks = 0;
		}
		if (chaseStuckTicks >= CHASE_STUCK_RECOVERY_TICKS) {
			double recoveryDx = playerPosition.x - herobrinePosition.x;
			double recoveryDz = playerPosition.z - herobrinePosition.z;
			double recoveryDistance = Math.sqrt(recoveryDx * recoveryDx + recoveryDz * recoveryDz);
			if (recoveryDistance > 1.0E-6) {
				herobrinePosition = herobrinePosition.add(
						(recoveryDx / recoveryDistance) * chaseSpeed,
						Mth.clamp(playerPosition.y - herobrinePosition.y, -chaseSpeed, chaseSpeed),
						(recoveryDz / recoveryDistance) * chaseSpeed);
			}
			chaseStuckTicks = 0;
		}
		// Clears blocks and opens doors between the new position and the player after every step,
		// so the line to the player stays passable.
		breachNightmareCorridor(client.level, herobrinePosition, playerPosition);
		if (!entityAvailable) {
			entityAvailable = ensureChaseHerobrine(client);
		}
		if (entityAvailable && herobrine != null) {
			herobrine.setSprinting(true);
			freezeAndFacePlayer(client);
		}
		if (chaseElapsedTicks % 20 == 0 && client.level != null) {
			client.level.playLocalSound(herobrinePosition.x, herobrinePosition.y, herobrinePosition.z,
					SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 1.6F, 0.72F, false);
		}
		if (entityAvailable && herobrinePosition.distanceToSqr(client.player.position()) <= CHASE_REACH_DISTANCE_SQUARED) {
			LantaVia.LOGGER.info("Nightmare chase reached the player after {} ticks", chaseElapsedTicks);
			beginSafeHorrorSequence(client);
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the chase entity is present in the level. An unloaded chunk, or a failed
	 * spawn, leaves only the stored position and the CHASE type, so the chase continues without an
	 * entity.
	 */
	private static boolean ensureChaseHerobrine(Minecraft client) {
		if (isHerobrineRegistered(client)) {
			return true;
		}
		if (client.level == null || herobrinePosition == null) {
			return false;
		}
		discardHerobrineEntityOnly();
		BlockPos position = BlockPos.containing(herobrinePosition);
		if (!client.level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
			appearanceType = AppearanceType.CHASE;
			return false;
		}
		Vec3 chasePosition = herobrinePosition;
		spawnHerobrine(client, chasePosition, AppearanceType.CHASE);
		if (isHerobrineRegistered(client)) {
			return true;
		}
		discardHerobrineEntityOnly();
		herobrinePosition = chasePosition;
		appearanceType = AppearanceType.CHASE;
		return false;
	}

	/**
	 * Reports ESCAPED to the server, then tells the player why.
	 */
	private static void abortNightmareSequence(Minecraft client, String message) {
		removeHerobrine();
		stopAmbientSilence(client);
		stopFalseChase(client);
		footstepsRemaining = 0;
		footstepDelay = 0;
		HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.ESCAPED);
		clearNightmareState();
		if (client.player != null) {
			client.player.sendSystemMessage(Component.literal(message));
		}
		LantaVia.LOGGER.warn(message);
	}

	/**
	 * Ends the sequence without telling the server, since the server handles the respawn side.
	 */
	private static void clearNightmareAfterDeath(Minecraft client) {
		removeHerobrine();
		stopAmbientSilence(client);
		stopFalseChase(client);
		footstepsRemaining = 0;
		footstepDelay = 0;
		blackoutTicks = 0;
		clearNightmareState();
		LantaVia.LOGGER.info(
				"Cleared the client nightmare sequence after player death; the server will restore the recorded origin on respawn");
	}

	/**
	 * Reports ESCAPED and fades out over 80 ticks of RECOVERY.
	 */
	private static void completeNightmareSurvival(Minecraft client) {
		removeHerobrine();
		stopAmbientSilence(client);
		footstepsRemaining = 0;
		HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.ESCAPED);
		nightmarePhase = NightmarePhase.RECOVERY;
		nightmareRecoveryTicks = NIGHTMARE_RECOVERY_DURATION_TICKS;
		client.player.sendSystemMessage(Component.literal("you woken up. but something felt wierd..."));
		LantaVia.LOGGER.info("Player survived the 30-second nightmare chase");
	}

	/**
	 * Point 9 blocks ahead along the player's body yaw.
	 */
	private static Vec3 findNightmareFrontPosition(Minecraft client) {
		return findNightmareFrontPosition(client, 9.0);
	}

	/**
	 * Prefers 10 blocks ahead along the camera's horizontal look, at the player's feet height.
	 * This is used only when the camera follows the player and is within 16 blocks. Otherwise the
	 * point is 7 blocks ahead along body yaw.
	 */
	private static Vec3 findNightmareWaitingPosition(Minecraft client) {
		Camera camera = client.gameRenderer.getMainCamera();
		if (camera.isInitialized() && camera.getEntity() == client.player
				&& camera.getPosition().distanceToSqr(client.player.position()) < 16.0 * 16.0) {
			Vec3 cameraLook = new Vec3(camera.getLookVector());
			double horizontalLength = cameraLook.horizontalDistance();
			if (horizontalLength > 1.0E-6) {
				double forwardX = cameraLook.x / horizontalLength;
				double forwardZ = cameraLook.z / horizontalLength;
				return new Vec3(camera.getPosition().x + forwardX * 10.0, client.player.getY(),
						camera.getPosition().z + forwardZ * 10.0);
			}
		}
		return findNightmareFrontPosition(client, 7.0);
	}

	private static Vec3 findNightmareFrontPosition(Minecraft client, double distance) {
		Vec3 forward = Vec3.directionFromRotation(0.0F, client.player.getYRot());
		return client.player.position().add(forward.scale(distance));
	}

	/**
	 * Samples the line every half block, capped at 256 steps, and clears the feet and head block
	 * at each sample. A 10-block gap gives 20 steps and 21 points. Outside the nightmare dimension
	 * it does nothing.
	 */
	private static void breachNightmareCorridor(ClientLevel level, Vec3 herobrinePosition,
			Vec3 playerPosition) {
		if (!level.dimension().equals(HerobrineDimensions.NIGHTMARE)) {
			return;
		}
		double distance = herobrinePosition.distanceTo(playerPosition);
		int samples = Mth.clamp(Mth.ceil(distance * 2.0), 1, 256);
		for (int sample = 0; sample <= samples; sample++) {
			double progress = sample / (double) samples;
			Vec3 point = herobrinePosition.lerp(playerPosition, progress);
			BlockPos feet = BlockPos.containing(point.x, point.y, point.z);
			breachNightmareBlock(level, feet);
			breachNightmareBlock(level, feet.above());
		}
	}

	private static void breachNightmareBodySpace(ClientLevel level, double x, double feetY, double z) {
		BlockPos feet = BlockPos.containing(x, feetY, z);
		breachNightmareBlock(level, feet);
		breachNightmareBlock(level, feet.above());
	}

	/**
	 * Skips unloaded or out-of-range blocks, air, and light blocks, so the light blocks placed
	 * here are never recorded as originals. Doors record both halves and are opened, not broken.
	 * Other blocks show break particles and become air.
	 */
	private static void breachNightmareBlock(ClientLevel level, BlockPos pos) {
		if (level.isOutsideBuildHeight(pos)
				|| !level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
			return;
		}
		BlockState state = level.getBlockState(pos);
		if (state.isAir() || state.is(Blocks.LIGHT)) {
			return;
		}
		NIGHTMARE_CHANGED_BLOCKS.putIfAbsent(pos.immutable(), state);
		if (state.getBlock() instanceof DoorBlock door) {
			BlockPos otherHalf = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
					? pos.above()
					: pos.below();
			BlockState otherState = level.getBlockState(otherHalf);
			if (otherState.getBlock() instanceof DoorBlock) {
				NIGHTMARE_CHANGED_BLOCKS.putIfAbsent(otherHalf.immutable(), otherState);
			}
			door.setOpen(herobrine, level, state, pos, true);
			return;
		}
		level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
		level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	/**
	 * Writes each recorded state back into the level seen on the last tick, skipping unloaded
	 * chunks. The record is cleared either way, so blocks in unloaded chunks stay broken.
	 */
	private static void restoreNightmareBlocks() {
		ClientLevel level = currentLevel;
		if (level != null) {
			for (Map.Entry<BlockPos, BlockState> entry : NIGHTMARE_CHANGED_BLOCKS.entrySet()) {
				BlockPos pos = entry.getKey();
				if (level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
					level.setBlock(pos, entry.getValue(), Block.UPDATE_ALL);
				}
			}
		}
		NIGHTMARE_CHANGED_BLOCKS.clear();
	}

	/**
	 * Tries the direct step, then again after clearing the body space there, then detours at ±35
	 * and ±70 degrees. Failing all of those, it moves through anyway with height changes limited
	 * to ±0.45.
	 */
	private static Vec3 findBestChaseStep(ClientLevel level, Vec3 playerPosition, Vec3 currentPosition,
			double directX, double directZ, double chaseSpeed) {
		Vec3 directStep = findChaseStep(level, directX, directZ, currentPosition.y);
		if (directStep != null) {
			return directStep;
		}
		breachNightmareBodySpace(level, directX, currentPosition.y, directZ);
		directStep = findChaseStep(level, directX, directZ, currentPosition.y);
		if (directStep != null) {
			return directStep;
		}

		double angleToPlayer = Mth.atan2(playerPosition.z - currentPosition.z,
				playerPosition.x - currentPosition.x);
		double[] angleOffsets = {
				Math.toRadians(35.0), Math.toRadians(-35.0),
				Math.toRadians(70.0), Math.toRadians(-70.0)
		};
		for (double angleOffset : angleOffsets) {
			double angle = angleToPlayer + angleOffset;
			Vec3 detour = findChaseStep(level,
					currentPosition.x + Math.cos(angle) * chaseSpeed,
					currentPosition.z + Math.sin(angle) * chaseSpeed,
					currentPosition.y);
			if (detour != null) {
				return detour;
			}
		}
		double fallbackY = currentPosition.y + Mth.clamp(playerPosition.y - currentPosition.y, -0.45, 0.45);
		return new Vec3(directX, fallbackY, directZ);
	}

	/**
	 * Looks for standing room near the current height, closest offsets first and up to 6 down. It
	 * then tries the heightmap surface if that lies within 6 blocks. Unloaded columns return null.
	 */
	private static Vec3 findChaseStep(ClientLevel level, double x, double z, double currentY) {
		int blockX = Mth.floor(x);
		int blockZ = Mth.floor(z);
		if (!level.getChunkSource().hasChunk(blockX >> 4, blockZ >> 4)) {
			return null;
		}

		int baseY = Mth.floor(currentY);
		int[] verticalOffsets = {
				0, 1, -1, 2, -2, 3, -3, 4, -4, -5, -6
		};
		for (int offset : verticalOffsets) {
			BlockPos feet = new BlockPos(blockX, baseY + offset, blockZ);
			if (isSafeStandingPosition(level, feet)) {
				return new Vec3(x, feet.getY(), z);
			}
		}

		int surfaceY = Math.min(
				level.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ),
				level.getMaxBuildHeight() - 2);
		BlockPos surfaceFeet = new BlockPos(blockX, surfaceY, blockZ);
		if (Math.abs(surfaceY - currentY) <= 6.0
				&& isSafeStandingPosition(level, surfaceFeet)) {
			return new Vec3(x, surfaceY, z);
		}
		return null;
	}

	/**
	 * Starts the jumpscare once. Later calls during the jumpscare or blackout do nothing, and it
	 * freezes the entity in place.
	 */
	private static void beginSafeHorrorSequence(Minecraft client) {
		if (jumpscareTicks > 0 || blackoutTicks > 0) {
			return;
		}
		clearIndependentSensoryEvents(client, true);
		jumpscareTicks = JUMPSCARE_DURATION_TICKS;
		if (herobrine != null) {
			herobrine.setSprinting(false);
			herobrine.setDeltaMovement(Vec3.ZERO);
		}
		stopAmbientSilence(client);
		footstepsRemaining = 0;
		jumpscareSoundStarted = false;
		jumpscareSound = null;
	}

	private static void startJumpscareSound(Minecraft client) {
		jumpscareSoundStarted = true;
		jumpscareSound = SimpleSoundInstance.forUI(JUMPSCARE_SOUND, 1.0F, 2.0F);
		client.getSoundManager().play(jumpscareSound);
	}

	/**
	 * The sound starts 8 ticks into the 96-tick scare. When the scare ends, clearNightmareState
	 * also stops the sound, then a 40-tick blackout begins, HIT is reported and the client waits
	 * for the server to confirm a save.
	 */
	private static void tickJumpscare(Minecraft client) {
		int elapsedTicks = JUMPSCARE_DURATION_TICKS - jumpscareTicks;
		if (!jumpscareSoundStarted && elapsedTicks >= JUMPSCARE_SOUND_DELAY_TICKS) {
			startJumpscareSound(client);
		}

		jumpscareTicks--;
		if (jumpscareTicks > 0) {
			return;
		}
		removeHerobrine();
		clearNightmareState();
		blackoutTicks = BLACKOUT_DURATION_TICKS;
		nightmareSavePending = true;
		nightmareSaveConfirmed = false;
		nightmareSaveWaitTicks = NIGHTMARE_SAVE_TIMEOUT_TICKS;
		HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.HIT);
	}

	private static void stopJumpscareSound(Minecraft client) {
		if (jumpscareSound != null) {
			client.getSoundManager().stop(jumpscareSound);
			jumpscareSound = null;
		}
		jumpscareSoundStarted = false;
	}

	/**
	 * Counts down to 1 and holds. The blackout ends only when a save result arrives or the save
	 * wait times out, both of which set it to 0.
	 */
	private static void tickBlackout(Minecraft client) {
		if (blackoutTicks > 1) {
			blackoutTicks--;
		}
	}

	/**
	 * Returns true only when a confirmed save is closing the client, which ends the tick. The wait
	 * timer keeps counting even with no level or while paused, because it runs before those
	 * checks.
	 */
	private static boolean tickNightmareSaveAndShutdown(Minecraft client) {
		if (nightmareSaveConfirmed) {
			clearPendingNightmareShutdown();
			blackoutTicks = 0;
			LantaVia.LOGGER.info("Nightmare save was confirmed; closing Minecraft normally");
			client.setScreen(new HerobrineErrorScreen());
			client.stop();
			return true;
		}
		if (!nightmareSavePending) {
			return false;
		}
		nightmareSaveWaitTicks--;
		if (nightmareSaveWaitTicks > 0) {
			return false;
		}

		clearPendingNightmareShutdown();
		blackoutTicks = 0;
		if (client.player != null) {
			client.player.sendSystemMessage(Component.literal(
					"Minecraft was left open because the world save timed out."));
		}
		LantaVia.LOGGER.error(
				"Cancelled the nightmare shutdown after waiting {} ticks for a save confirmation",
				NIGHTMARE_SAVE_TIMEOUT_TICKS);
		return false;
	}

	private static void clearPendingNightmareShutdown() {
		nightmareSavePending = false;
		nightmareSaveConfirmed = false;
		nightmareSaveWaitTicks = 0;
	}

	/**
	 * Resets every nightmare phase counter and stops the jumpscare sound. The entity, blocks and
	 * lights are left to the callers.
	 */
	private static void clearNightmareState() {
		jumpscareTicks = 0;
		stopJumpscareSound(Minecraft.getInstance());
		nightmarePhase = NightmarePhase.NONE;
		nightmareSleepTicks = 0;
		nightmareTransferTimeoutTicks = 0;
		nightmareDestinationReadyTicks = 0;
		nightmareDestinationObserved = false;
		nightmareCountdownTicks = 0;
		nightmareZeroTicks = 0;
		retaliationWarningTicks = 0;
		nightmareRetaliation = false;
		surviveBannerTicks = 0;
		nightmareRecoveryTicks = 0;
		nightmareWaitingPosition = null;
	}

	/**
	 * A sighting 10 to 32 blocks ahead of the camera's yaw, within 4 blocks sideways. It is null
	 * until the camera has been set up.
	 */
	private static Vec3 findRandomSightingPosition(Minecraft client) {
		Camera camera = client.gameRenderer.getMainCamera();
		if (!camera.isInitialized()) {
			return null;
		}
		Vec3 cameraDirection = Vec3.directionFromRotation(0.0F, camera.getYRot());
		return findGroundPosition(
				client,
				cameraDirection,
				MIN_SIGHTING_DISTANCE,
				MAX_SIGHTING_DISTANCE,
				MAX_SIDEWAYS_OFFSET,
				MIN_SIGHTING_DISTANCE,
				MAX_SIGHTING_DISTANCE,
				RANDOM_SPAWN_ATTEMPTS);
	}

	/**
	 * Each attempt picks a random spot in a box ahead of the direction. It first scans a band 8
	 * above to 16 below the player, then the top 32 blocks below the heightmap surface. The first
	 * standing spot within the actual-distance range is returned.
	 */
	private static Vec3 findGroundPosition(
			Minecraft client,
			Vec3 forwardDirection,
			double minimumForwardDistance,
			double maximumForwardDistance,
			double maximumSidewaysOffset,
			double minimumActualDistance,
			double maximumActualDistance,
			int attempts) {
		ClientLevel level = client.level;
		if (level == null || client.player == null) {
			return null;
		}

		double horizontalLength = forwardDirection.horizontalDistance();
		if (horizontalLength < 1.0E-6) {
			return null;
		}
		double forwardX = forwardDirection.x / horizontalLength;
		double forwardZ = forwardDirection.z / horizontalLength;
		double rightX = -forwardZ;
		double rightZ = forwardX;
		RandomSource random = level.getRandom();

		for (int attempt = 0; attempt < attempts; attempt++) {
			double forwardDistance = minimumForwardDistance
					+ random.nextDouble() * (maximumForwardDistance - minimumForwardDistance);
			double sidewaysOffset = (random.nextDouble() * 2.0 - 1.0) * maximumSidewaysOffset;
			int blockX = Mth.floor(client.player.getX() + forwardX * forwardDistance + rightX * sidewaysOffset);
			int blockZ = Mth.floor(client.player.getZ() + forwardZ * forwardDistance + rightZ * sidewaysOffset);
			if (!level.getChunkSource().hasChunk(blockX >> 4, blockZ >> 4)) {
				continue;
			}

			int topY = Math.min(
					level.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ),
					level.getMaxBuildHeight() - 2);
			int localHighestY = Math.min(Mth.floor(client.player.getY()) + 8, level.getMaxBuildHeight() - 2);
			int localLowestY = Math.max(Mth.floor(client.player.getY()) - 16, level.getMinBuildHeight() + 1);
			Vec3 localPosition = findStandingPositionInColumn(level, client.player.position(), blockX, blockZ,
					localHighestY, localLowestY, minimumActualDistance, maximumActualDistance);
			if (localPosition != null) {
				return localPosition;
			}
			int lowestY = Math.max(level.getMinBuildHeight() + 1, topY - GROUND_SCAN_DEPTH);
			Vec3 surfacePosition = findStandingPositionInColumn(level, client.player.position(), blockX, blockZ,
					topY, lowestY, minimumActualDistance, maximumActualDistance);
			if (surfacePosition != null) {
				return surfacePosition;
			}
		}
		return null;
	}

	/**
	 * Scans down from highestY, so the highest standing spot in the range wins. The returned
	 * position is centred on the block.
	 */
	private static Vec3 findStandingPositionInColumn(
			ClientLevel level,
			Vec3 playerPosition,
			int blockX,
			int blockZ,
			int highestY,
			int lowestY,
			double minimumActualDistance,
			double maximumActualDistance) {
		for (int blockY = highestY; blockY >= lowestY; blockY--) {
			BlockPos feet = new BlockPos(blockX, blockY, blockZ);
			if (!isSafeStandingPosition(level, feet)) {
				continue;
			}
			Vec3 position = new Vec3(blockX + 0.5, blockY, blockZ + 0.5);
			double distanceSquared = position.distanceToSqr(playerPosition);
			if (distanceSquared < minimumActualDistance * minimumActualDistance
					|| distanceSquared > maximumActualDistance * maximumActualDistance) {
				continue;
			}
			return position;
		}
		return null;
	}

	/**
	 * Feet and head must be air, and the block below must have a sturdy top face and not be
	 * leaves.
	 */
	private static boolean isSafeStandingPosition(ClientLevel level, BlockPos feet) {
		BlockPos head = feet.above();
		BlockPos supportPos = feet.below();
		BlockState support = level.getBlockState(supportPos);
		return level.getBlockState(feet).isAir()
				&& level.getBlockState(head).isAir()
				&& !support.is(BlockTags.LEAVES)
				&& support.isFaceSturdy(level, supportPos, Direction.UP);
	}

	/**
	 * Any existing entity is removed first. Non-initial spawns also cancel a pending initial
	 * appearance. Previous-tick coordinates are set to the spawn point so the first frame does not
	 * interpolate from elsewhere.
	 */
	private static void spawnHerobrine(Minecraft client, Vec3 position, AppearanceType type) {
		ClientLevel level = client.level;
		if (level == null || client.player == null) {
			return;
		}
		if (herobrine != null) {
			removeHerobrine();
		}
		if (type != AppearanceType.INITIAL) {
			pendingInitialPosition = null;
			initialAppearanceDelay = 0;
			initialAppearanceLifetime = 0;
		}

		HerobrineRemotePlayer fakePlayer = new HerobrineRemotePlayer(level,
				new GameProfile(HEROBRINE_UUID, "Herobrine"));
		fakePlayer.setId(allocateFakeEntityId(level));
		fakePlayer.setNoGravity(true);
		fakePlayer.setSilent(true);
		fakePlayer.setCustomNameVisible(false);
		fakePlayer.setDeltaMovement(Vec3.ZERO);
		fakePlayer.setSprinting(type == AppearanceType.CHASE);
		// Nightmare and mob-control entities skip frustum culling, so they keep rendering when
		// only partly on screen or far away.
		fakePlayer.noCulling = type == AppearanceType.NIGHTMARE_WAITING
				|| type == AppearanceType.CHASE
				|| type == AppearanceType.MOB_CONTROL;
		fakePlayer.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
		fakePlayer.xo = position.x;
		fakePlayer.yo = position.y;
		fakePlayer.zo = position.z;
		fakePlayer.xOld = position.x;
		fakePlayer.yOld = position.y;
		fakePlayer.zOld = position.z;

		herobrine = fakePlayer;
		herobrinePosition = position;
		appearanceType = type;
		// Default timed lifetimes by type. A value of 0 means no timed removal unless the caller
		// sets one, as the watcher and behind starts do.
		specialAppearanceLifetime = switch (type) {
			case RANDOM -> RANDOM_SIGHTING_MAX_LIFETIME_TICKS;
			case TREE -> WATCHER_MAX_LIFETIME_TICKS;
			case CLOSE -> CLOSE_SIGHTING_MAX_LIFETIME_TICKS;
			default -> 0;
		};
		if (type == AppearanceType.FROZEN_WORLD) {
			freezeAnimalsTicks = ANIMAL_FREEZE_DURATION_TICKS;
		}
		consecutiveLookTicks = 0;
		watchingTicks = 0;
		playerLookingAtHerobrine = false;
		herobrineWatchingPlayer = false;
		freezeAndFacePlayer(client);
		level.addEntity(fakePlayer);
		// Registration is verified by looking the id up again. If the level did not keep this
		// exact entity, it is discarded and all appearance state is reset, so callers test
		// herobrine for null.
		if (level.getEntity(fakePlayer.getId()) != fakePlayer) {
			fakePlayer.discard();
			herobrine = null;
			herobrinePosition = null;
			appearanceType = null;
			specialAppearanceLifetime = 0;
		}
	}

	/**
	 * True only if this entity is the one registered under its id in the current level and the
	 * chunk at its position is loaded.
	 */
	private static boolean isHerobrineRegistered(Minecraft client) {
		if (herobrine == null || client.level == null || herobrine.level() != client.level
				|| client.level.getEntity(herobrine.getId()) != herobrine) {
			return false;
		}
		BlockPos position = herobrinePosition != null ? BlockPos.containing(herobrinePosition)
				: herobrine.blockPosition();
		return client.level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4);
	}

	/**
	 * Keeps a level-11 light block two blocks above a nightmare entity's feet. It is placed only
	 * into air, remembering the original. A move or level change restores the old spot first, and
	 * a block placed over the light makes the record be dropped without restoring.
	 */
	private static void tickNightmareHerobrineLight(Minecraft client) {
		if (client.level == null || herobrine == null || herobrinePosition == null
				|| !isNightmareAppearance()
				|| !client.level.dimension().equals(HerobrineDimensions.NIGHTMARE)) {
			clearNightmareHerobrineLight();
			return;
		}
		BlockPos desiredPos = BlockPos.containing(
				herobrinePosition.x,
				herobrinePosition.y + 2.0,
				herobrinePosition.z);
		if (!client.level.getChunkSource().hasChunk(desiredPos.getX() >> 4, desiredPos.getZ() >> 4)) {
			clearNightmareHerobrineLight();
			return;
		}
		if (nightmareHerobrineLightLevel != client.level
				|| !desiredPos.equals(nightmareHerobrineLightPos)) {
			clearNightmareHerobrineLight();
			BlockState originalState = client.level.getBlockState(desiredPos);
			if (!originalState.isAir()) {
				return;
			}
			nightmareHerobrineLightLevel = client.level;
			nightmareHerobrineLightPos = desiredPos.immutable();
			nightmareHerobrineLightOriginalState = originalState;
			client.level.setBlock(nightmareHerobrineLightPos,
					Blocks.LIGHT.defaultBlockState()
							.setValue(LightBlock.LEVEL, 11),
					Block.UPDATE_ALL);
			return;
		}
		BlockState currentState = client.level.getBlockState(desiredPos);
		BlockState desiredState = Blocks.LIGHT.defaultBlockState()
				.setValue(LightBlock.LEVEL, 11);
		if (!currentState.isAir() && !currentState.is(Blocks.LIGHT)) {
			nightmareHerobrineLightLevel = null;
			nightmareHerobrineLightPos = null;
			nightmareHerobrineLightOriginalState = null;
		} else if (!currentState.equals(desiredState)) {
			client.level.setBlock(desiredPos, desiredState, Block.UPDATE_ALL);
		}
	}

	private static void clearNightmareHerobrineLight() {
		if (nightmareHerobrineLightLevel != null && nightmareHerobrineLightPos != null
				&& nightmareHerobrineLightOriginalState != null
				&& nightmareHerobrineLightLevel.getChunkSource().hasChunk(
						nightmareHerobrineLightPos.getX() >> 4, nightmareHerobrineLightPos.getZ() >> 4)
				&& nightmareHerobrineLightLevel.getBlockState(nightmareHerobrineLightPos)
						.is(Blocks.LIGHT)) {
			nightmareHerobrineLightLevel.setBlock(nightmareHerobrineLightPos,
					nightmareHerobrineLightOriginalState, Block.UPDATE_ALL);
		}
		nightmareHerobrineLightLevel = null;
		nightmareHerobrineLightPos = null;
		nightmareHerobrineLightOriginalState = null;
	}

	/**
	 * Bookkeeping for the two placed light blocks: the level, the spot, and the state to put back.
	 * The state is always air, since placement only happens into air.
	 */
	private static ClientLevel nightmareDynamicLightLevel;
	private static BlockPos nightmareDynamicLightPos;
	private static BlockState nightmareDynamicLightOriginalState;
	private static ClientLevel nightmareHerobrineLightLevel;
	private static BlockPos nightmareHerobrineLightPos;
	private static BlockState nightmareHerobrineLightOriginalState;

	/**
	 * In the nightmare dimension, a light block at eye level follows the player with the
	 * brightness of the brighter held item. It follows the same place, move and restore rules as
	 * the entity's light.
	 */
	private static void tickNightmareDynamicLight(Minecraft client) {
		if (client.level == null || client.player == null
				|| !client.level.dimension().equals(HerobrineDimensions.NIGHTMARE)) {
			clearNightmareDynamicLight();
			return;
		}

		int lightLevel = Math.max(heldItemLightLevel(client.player.getMainHandItem()),
				heldItemLightLevel(client.player.getOffhandItem()));
		if (lightLevel <= 0) {
			clearNightmareDynamicLight();
			return;
		}

		BlockPos desiredPos = BlockPos.containing(client.player.getX(), client.player.getEyeY(),
				client.player.getZ());
		if (!client.level.getChunkSource().hasChunk(desiredPos.getX() >> 4, desiredPos.getZ() >> 4)) {
			clearNightmareDynamicLight();
			return;
		}

		if (nightmareDynamicLightLevel != client.level || !desiredPos.equals(nightmareDynamicLightPos)) {
			clearNightmareDynamicLight();
			BlockState originalState = client.level.getBlockState(desiredPos);
			if (!originalState.isAir()) {
				return;
			}
			nightmareDynamicLightLevel = client.level;
			nightmareDynamicLightPos = desiredPos.immutable();
			nightmareDynamicLightOriginalState = originalState;
			client.level.setBlock(nightmareDynamicLightPos,
					Blocks.LIGHT.defaultBlockState()
							.setValue(LightBlock.LEVEL, lightLevel),
					Block.UPDATE_ALL);
			return;
		}

		BlockState currentState = client.level.getBlockState(desiredPos);
		if (!currentState.isAir() && !currentState.is(Blocks.LIGHT)) {
			nightmareDynamicLightLevel = null;
			nightmareDynamicLightPos = null;
			nightmareDynamicLightOriginalState = null;
			return;
		}
		BlockState desiredState = Blocks.LIGHT.defaultBlockState()
				.setValue(LightBlock.LEVEL, lightLevel);
		if (!currentState.equals(desiredState)) {
			client.level.setBlock(desiredPos, desiredState, Block.UPDATE_ALL);
		}
	}

	/**
	 * Items that place a light-emitting block use that block's emission. A few other glowing items
	 * get fixed levels, and anything else gives 0.
	 */
	private static int heldItemLightLevel(ItemStack stack) {
		if (stack.isEmpty()) {
			return 0;
		}
		int blockLight = Block.byItem(stack.getItem()).defaultBlockState().getLightEmission();
		if (blockLight > 0) {
			return blockLight;
		}
		if (stack.is(Items.LAVA_BUCKET)) {
			return 15;
		}
		if (stack.is(Items.BLAZE_ROD) || stack.is(Items.BLAZE_POWDER)) {
			return 10;
		}
		if (stack.is(Items.GLOWSTONE_DUST) || stack.is(Items.GLOW_BERRIES)
				|| stack.is(Items.MAGMA_CREAM)) {
			return 8;
		}
		return 0;
	}

	private static void clearNightmareDynamicLight() {
		if (nightmareDynamicLightLevel != null && nightmareDynamicLightPos != null
				&& nightmareDynamicLightOriginalState != null
				&& nightmareDynamicLightLevel.getChunkSource().hasChunk(
						nightmareDynamicLightPos.getX() >> 4, nightmareDynamicLightPos.getZ() >> 4)
				&& nightmareDynamicLightLevel.getBlockState(nightmareDynamicLightPos)
						.is(Blocks.LIGHT)) {
			nightmareDynamicLightLevel.setBlock(nightmareDynamicLightPos,
					nightmareDynamicLightOriginalState, Block.UPDATE_ALL);
		}
		nightmareDynamicLightLevel = null;
		nightmareDynamicLightPos = null;
		nightmareDynamicLightOriginalState = null;
	}

	/**
	 * Steps downward past ids already taken. The post-decrement returns the free id and leaves the
	 * counter one lower for the next spawn.
	 */
	private static int allocateFakeEntityId(ClientLevel level) {
		while (level.getEntity(nextFakeEntityId) != null) {
			nextFakeEntityId--;
		}
		return nextFakeEntityId--;
	}

	/**
	 * Yaw follows the game's convention, where 0 faces +Z. A player due south gives atan2(1, 0) =
	 * 90 degrees, minus 90, which is 0. Pitch is negative when the player is above the entity's
	 * eyes.
	 */
	private static void freezeAndFacePlayer(Minecraft client) {
		if (herobrine == null || herobrinePosition == null || client.player == null) {
			return;
		}

		double dx = client.player.getX() - herobrinePosition.x;
		double herobrineEyeY = herobrinePosition.y + herobrine.getEyeHeight();
		double dy = client.player.getEyeY() - herobrineEyeY;
		double dz = client.player.getZ() - herobrinePosition.z;
		double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
		float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
		float pitch = (float) -(Mth.atan2(dy, horizontalDistance) * Mth.RAD_TO_DEG);
		double oldX = herobrine.getX();
		double oldY = herobrine.getY();
		double oldZ = herobrine.getZ();
		boolean positionChanged = herobrine.position().distanceToSqr(herobrinePosition) > 1.0E-8;
		if (appearanceType == AppearanceType.CHASE && positionChanged) {
			// Keep the previous position so the chase step is interpolated between frames.
			herobrine.setPos(herobrinePosition.x, herobrinePosition.y, herobrinePosition.z);
			herobrine.xo = oldX;
			herobrine.yo = oldY;
			herobrine.zo = oldZ;
			herobrine.xOld = oldX;
			herobrine.yOld = oldY;
			herobrine.zOld = oldZ;
		} else if (appearanceType != AppearanceType.CHASE) {
			// Non-chase appearances snap to the stored position with no interpolation, so a still
			// entity never slides.
			herobrine.moveTo(herobrinePosition.x, herobrinePosition.y, herobrinePosition.z, yaw, pitch);
		}
		herobrine.setYRot(yaw);
		herobrine.setXRot(pitch);
		herobrine.setYHeadRot(yaw);
		herobrine.setYBodyRot(yaw);
		herobrine.yHeadRotO = yaw;
		herobrine.yBodyRotO = yaw;
		herobrine.setNoGravity(true);
		herobrine.setDeltaMovement(Vec3.ZERO);
		// Only the chaser plays its walk animation. Every other appearance stands still.
		if (appearanceType == AppearanceType.CHASE) {
			herobrine.walkAnimation.update(1.0F, 1.0F);
		} else {
			herobrine.walkAnimation.setSpeed(0.0F);
		}
	}

	/**
	 * Casts a 64-block ray from the camera against the widened box. A hit only counts if the line
	 * to the hit point is clear, and window watchers let glass through.
	 */
	private static boolean isCameraLookingAtHerobrine(Minecraft client) {
		if (herobrine == null || client.level == null) {
			return false;
		}
		Camera camera = client.gameRenderer.getMainCamera();
		if (!camera.isInitialized() || camera.getEntity() == null) {
			return false;
		}

		Vec3 cameraPosition = camera.getPosition();
		Vec3 cameraDirection = new Vec3(camera.getLookVector()).normalize();
		Vec3 rayEnd = cameraPosition.add(cameraDirection.scale(CAMERA_RAY_LENGTH));
		AABB herobrineBox = herobrine.getBoundingBox().inflate(AIM_BOX_HORIZONTAL_INFLATION,
				AIM_BOX_VERTICAL_INFLATION, AIM_BOX_HORIZONTAL_INFLATION);
		Optional<Vec3> entityIntersection = herobrineBox.clip(cameraPosition, rayEnd);
		if (entityIntersection.isEmpty()) {
			return false;
		}
		return isLineUnobstructed(client.level, cameraPosition, entityIntersection.get(), camera.getEntity(),
				appearanceType == AppearanceType.WINDOW);
	}

	private static boolean hasClearLineToHerobrine(Minecraft client, boolean allowGlass) {
		if (client.level == null || client.player == null || herobrine == null) {
			return false;
		}
		return isLineUnobstructed(client.level, client.player.getEyePosition(), herobrine.getBoundingBox().getCenter(),
				client.player, allowGlass);
	}

	/**
	 * Without glass allowed, one collider clip decides. With glass allowed, the segment is sampled
	 * four times per block, each block once, and non-glass solid blocks whose collision shape
	 * crosses the segment block it.
	 */
	private static boolean isLineUnobstructed(ClientLevel level, Vec3 start, Vec3 end, Entity source,
			boolean allowGlass) {
		if (!allowGlass) {
			HitResult blockHit = level.clip(new ClipContext(
					start,
					end,
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					source));
			return blockHit.getType() == HitResult.Type.MISS;
		}

		double distance = start.distanceTo(end);
		int samples = Math.max(1, Mth.ceil(distance * 4.0));
		Set<BlockPos> visited = new HashSet<>();
		for (int sample = 0; sample <= samples; sample++) {
			Vec3 point = start.lerp(end, sample / (double) samples);
			BlockPos pos = BlockPos.containing(point);
			if (!visited.add(pos)) {
				continue;
			}
			BlockState state = level.getBlockState(pos);
			if (state.isAir() || isGlassWindow(state)) {
				continue;
			}
			if (state.getCollisionShape(level, pos).clip(start, end, pos) != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Melee counts on the tick the attack key is first pressed while the crosshair is on the
	 * entity. The previous key state is updated every tick, so a key held before the encounter
	 * began does not count.
	 */
	private static void tickMobControlHitDetection(Minecraft client) {
		boolean attackDown = client.options.keyAttack.isDown();
		if (appearanceType == AppearanceType.MOB_CONTROL && mobControlEventId >= 0
				&& herobrine != null) {
			if (attackDown && !previousAttackDown
					&& client.hitResult instanceof EntityHitResult entityHit
					&& entityHit.getEntity() == herobrine) {
				HerobrineNetwork.sendMobControlHit(mobControlEventId, MobControlHitPayload.MELEE);
			}

			AABB herobrineHitBox = herobrine.getBoundingBox().inflate(0.35);
			// Checks the player's own live projectiles near the hit box. The box is tested both
			// for overlap and against the path from the last position, so a fast projectile that
			// passed through in one tick still counts.
			for (Projectile projectile : client.level.getEntitiesOfClass(Projectile.class,
					herobrineHitBox.inflate(MOB_CONTROL_PROJECTILE_SCAN_RADIUS),
					candidate -> candidate.isAlive() && candidate.getOwner() == client.player)) {
				if (REPORTED_CONTROL_PROJECTILES.contains(projectile.getId())) {
					continue;
				}
				Vec3 currentPosition = projectile.position();
				Vec3 previousPosition = currentPosition.subtract(projectile.getDeltaMovement());
				boolean crossedHerobrine = herobrineHitBox.clip(previousPosition, currentPosition).isPresent();
				if (crossedHerobrine || herobrineHitBox.intersects(projectile.getBoundingBox())) {
					REPORTED_CONTROL_PROJECTILES.add(projectile.getId());
					HerobrineNetwork.sendMobControlHit(mobControlEventId, projectile.getId());
				}
			}
		}
		previousAttackDown = attackDown;
	}

	/**
	 * Jumps the entity to the server's new position without interpolation, then turns it toward
	 * the player.
	 */
	private static void moveMobControlHerobrine(Minecraft client, Vec3 position) {
		if (herobrine == null) {
			return;
		}
		herobrinePosition = position;
		herobrine.moveTo(position.x, position.y, position.z, herobrine.getYRot(), herobrine.getXRot());
		herobrine.xo = position.x;
		herobrine.yo = position.y;
		herobrine.zo = position.z;
		herobrine.xOld = position.x;
		herobrine.yOld = position.y;
		herobrine.zOld = position.z;
		freezeAndFacePlayer(client);
	}

	/**
	 * Puts two cubes in front of the head at eye height, scaled by mob width. For a width of 0.6:
	 * separation 0.108, half-size 0.033, and 0.313 in front.
	 */
	private static void renderControlledMobEyes(PoseStack poseStack, VertexConsumer consumer,
			Mob mob, float partialTick) {
		Vec3 position = mob.getPosition(partialTick);
		float headYaw = Mth.rotLerp(partialTick, mob.yHeadRotO, mob.getYHeadRot());
		Vec3 forward = Vec3.directionFromRotation(0.0F, headYaw).multiply(1.0, 0.0, 1.0).normalize();
		Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
		double width = mob.getBbWidth();
		double separation = Mth.clamp(width * 0.18, 0.055, 0.22);
		double eyeSize = Mth.clamp(width * 0.055, 0.028, 0.085);
		double faceDistance = Math.max(0.10, width * 0.48 + 0.025);
		Vec3 faceCenter = position
				.add(0.0, mob.getEyeHeight() - eyeSize * 0.25, 0.0)
				.add(forward.scale(faceDistance));
		renderWhiteEyeBox(poseStack, consumer, faceCenter.add(right.scale(separation)), eyeSize);
		renderWhiteEyeBox(poseStack, consumer, faceCenter.add(right.scale(-separation)), eyeSize);
	}

	private static void renderWhiteEyeBox(PoseStack poseStack, VertexConsumer consumer,
			Vec3 center, double halfSize) {
		LevelRenderer.addChainedFilledBoxVertices(poseStack, consumer,
				center.x - halfSize, center.y - halfSize, center.z - halfSize,
				center.x + halfSize, center.y + halfSize, center.z + halfSize,
				1.0F, 1.0F, 1.0F, 1.0F);
	}

	private static void clearMobControlClientState() {
		mobControlEventId = -1;
		REPORTED_CONTROL_PROJECTILES.clear();
	}

	/**
	 * Also restores blocks the chase broke. The animal freeze and mob-control data are cleared
	 * only when the removed appearance was of those kinds.
	 */
	private static void removeHerobrine() {
		boolean removedFrozenAppearance = appearanceType == AppearanceType.FROZEN_WORLD;
		boolean removedMobControlAppearance = appearanceType == AppearanceType.MOB_CONTROL;
		discardHerobrineEntityOnly();
		restoreNightmareBlocks();
		herobrinePosition = null;
		appearanceType = null;
		initialAppearanceLifetime = 0;
		chaseTicks = 0;
		chaseElapsedTicks = 0;
		chaseStuckTicks = 0;
		specialAppearanceLifetime = 0;
		if (removedFrozenAppearance) {
			freezeAnimalsTicks = 0;
		}
		if (removedMobControlAppearance) {
			clearMobControlClientState();
		}
		resetGazeState();
	}

	/**
	 * Removes only the entity and its light. Position and type stay, so chase and waiting logic
	 * can re-spawn it at the same spot.
	 */
	private static void discardHerobrineEntityOnly() {
		clearNightmareHerobrineLight();
		if (herobrine != null) {
			if (herobrine.level() instanceof ClientLevel level
					&& level.getEntity(herobrine.getId()) == herobrine) {
				level.removeEntity(herobrine.getId(), Entity.RemovalReason.DISCARDED);
			} else {
				herobrine.discard();
			}
		}
		herobrine = null;
	}

	private static void resetGazeState() {
		consecutiveLookTicks = 0;
		watchingTicks = 0;
		playerLookingAtHerobrine = false;
		herobrineWatchingPlayer = false;
	}

	/**
	 * RECOVERY is excluded, so the chat background goes back to normal as the fade begins.
	 */
	private static boolean isNightmareSequenceActive() {
		return nightmarePhase == NightmarePhase.SLEEP || nightmarePhase == NightmarePhase.WARNING
				|| nightmarePhase == NightmarePhase.COUNTDOWN
				|| nightmarePhase == NightmarePhase.ZERO || nightmarePhase == NightmarePhase.CHASE;
	}

	private static boolean isNightmareAppearance() {
		return appearanceType == AppearanceType.NIGHTMARE_WAITING
				|| appearanceType == AppearanceType.CHASE;
	}

	/**
	 * The guard keeps the first saved value when Pre handlers fire again before a Post, so the
	 * player's own setting is the one restored.
	 */
	private static void beginNightmareChatBackground() {
		if (savedChatBackgroundOpacity != null) {
			return;
		}
		Minecraft client = Minecraft.getInstance();
		savedChatBackgroundOpacity = client.options.textBackgroundOpacity().get();
		client.options.textBackgroundOpacity().set(1.0);
	}

	private static void endNightmareChatBackground() {
		if (savedChatBackgroundOpacity == null) {
			return;
		}
		Minecraft.getInstance().options.textBackgroundOpacity().set(savedChatBackgroundOpacity);
		savedChatBackgroundOpacity = null;
	}

	/**
	 * Also cancels a pending initial appearance, which removeHerobrine alone leaves scheduled.
	 */
	private static void clearAppearance() {
		removeHerobrine();
		pendingInitialPosition = null;
		initialAppearanceDelay = 0;
		initialAppearanceLifetime = 0;
	}

	/**
	 * Resets every effect, timer and schedule tied to the level, including the save wait. The
	 * caller in onClientTick puts the cooldown and event countdown back afterwards.
	 */
	private static void clearDimensionEffects(Minecraft client) {
		endNightmareChatBackground();
		clearNightmareDynamicLight();
		clearAppearance();
		stopAmbientSilence(client);
		stopFalseChase(client);
		clearIndependentSensoryEvents(client, true);
		clearNightmareState();
		clearPendingNightmareShutdown();
		footstepsRemaining = 0;
		footstepDelay = 0;
		blackoutTicks = 0;
		clientEventCountdown = -1;
		strongScareCooldownTicks = 0;
		freezeAnimalsTicks = 0;
		yawSampleInitialized = false;
		quickTurnAccumulatedDegrees = 0.0F;
		quickTurnWindowTicks = 0;
	}

	/**
	 * During the chase, the stored position survives so the chase resumes in the new level. During
	 * SLEEP, arrival tracking restarts so the destination is judged afresh.
	 */
	private static void preserveNightmareAcrossLevelChange(Minecraft client) {
		clearNightmareDynamicLight();
		if (nightmarePhase == NightmarePhase.CHASE) {
			discardHerobrineEntityOnly();
			appearanceType = AppearanceType.CHASE;
		} else {
			removeHerobrine();
		}
		if (nightmarePhase == NightmarePhase.SLEEP) {
			nightmareWaitingPosition = null;
			nightmareDestinationReadyTicks = 0;
			nightmareDestinationObserved = false;
		}
		currentLevel = client.level;
	}

	/**
	 * Full reset on logout, including the mob-control data, the remembered attack key state and
	 * the shared horror state.
	 */
	private static void resetClientSession(Minecraft client) {
		clearDimensionEffects(client);
		clearMobControlClientState();
		CONTROLLED_MOB_IDS.clear();
		previousAttackDown = false;
		HerobrineClientState.reset();
		currentLevel = null;
	}

	/**
	 * NONE is idle. RECOVERY only fades after a survived chase, and the other phases run in the
	 * order listed.
	 */
	private enum NightmarePhase {
		NONE,
		SLEEP,
		WARNING,
		COUNTDOWN,
		ZERO,
		CHASE,
		RECOVERY
	}
}
