/*
 * Runs at most one server-wide encounter in which nearby friendly-category mobs are boosted and
 * sent to attack players while clients are told to show a Herobrine figure at a tracked position.
 * tryStart builds the single static Session, and network payloads carry its event id, position and
 * marked mobs to clients. Each server tick, onServerTick checks the status of every controlled
 * mob, then runs either the proximity-escape relocation or, after a validated hit from handleHit,
 * the timed retaliation sequence, and resends a full sync every 40 ticks. The session ends, with a
 * REMOVE broadcast, once no controlled mobs remain and no retaliation is in progress. Server stop
 * clears all state.
 */
package com.lantavia;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.MobControlHerobrinePayload;
import com.lantavia.network.MobControlHitPayload;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "lantavia")
public final class HerobrineMobControlEvents {
    /**
     * Fixed id, so addOrUpdateTransientModifier replaces the modifier instead of stacking it, and
     * removeModifier can find it again on release.
     */
    private static final ResourceLocation HEALTH_BOOST_ID = ResourceLocation.fromNamespaceAndPath("lantavia", "controlled_mob_health");
    /**
     * ADD_MULTIPLIED_BASE with 0.25 adds a quarter of the base value: a base maximum of 10 gains
     * 2.5.
     */
    private static final AttributeModifier HEALTH_BOOST = new AttributeModifier(HEALTH_BOOST_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    /**
     * Used squared (25) both to gather mobs around the anchor and to keep a new anchor within
     * reach of its candidate mob.
     */
    private static final double CONTROL_RADIUS = 5.0;
    private static final double PLAYER_ESCAPE_RADIUS = 7.0;
    private static final double RELOCATION_DISTANCE = 10.0;
    private static final double VIEW_DISTANCE = 96.0;
    private static final double PROJECTILE_VALIDATION_DISTANCE = 14.0;
    private static final int PROXIMITY_ESCAPE_DELAY_TICKS = 10;
    private static final int RELOCATION_COOLDOWN_TICKS = 30;
    private static final int FULL_SYNC_INTERVAL_TICKS = 40;
    private static final int MISSING_MOB_GRACE_TICKS = 100;
    private static final int MOB_PATH_REFRESH_TICKS = 5;
    private static final int MOB_ATTACK_COOLDOWN_TICKS = 20;
    private static final float CONTROLLED_MOB_DAMAGE = 3.0f;
    /**
     * Retaliation timeline, counted in ticks since the accepted hit.
     */
    private static final int SECOND_RETALIATION_MESSAGE_TICK = 30;
    private static final int RETALIATION_GRAB_TICK = 50;
    private static final int RETALIATION_NIGHTMARE_TICK = 64;

    /**
     * Kept positive by allocateEventId. It is reset to 1 on server stop.
     */
    private static int nextEventId = 1;
    /**
     * Null means no encounter is running, and tryStart refuses to begin a second one while this is
     * set.
     */
    private static Session activeSession;

    private HerobrineMobControlEvents() {
    }

    /**
     * Returns true only when a session was created. Candidates come from a box 32 blocks around
     * the player. The loop starts at a random index and visits each candidate once, cyclically:
     * with 3 candidates and a start of 2 the order is 2, 0, 1. The first candidate that yields an
     * anchor with at least one controllable mob in range wins.
     */
    public static boolean tryStart(ServerPlayer player) {
        if (activeSession != null
                || !player.isAlive()
                || player.isSpectator()
                || player.level().dimension().equals(HerobrineDimensions.NIGHTMARE)) {
            return false;
        }

        ServerLevel level = player.serverLevel();
        List<Mob> candidates = level.getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(32.0),
                HerobrineMobControlEvents::isControllable);
        if (candidates.isEmpty()) {
            return false;
        }

        RandomSource random = player.getRandom();
        int firstCandidate = random.nextInt(candidates.size());
        for (int offset = 0; offset < candidates.size(); offset++) {
            Mob candidate = candidates.get((firstCandidate + offset) % candidates.size());
            Vec3 anchor = findEncounterAnchor(level, player, candidate, random);
            if (anchor == null) {
                continue;
            }

            AABB controlArea = new AABB(anchor, anchor).inflate(CONTROL_RADIUS);
            // The box is a cube of half-side 5, and the distance filter trims it to a sphere
            // around the anchor.
            List<Mob> controlled = level.getEntitiesOfClass(
                    Mob.class,
                    controlArea,
                    mob -> isControllable(mob) && mob.position().distanceToSqr(anchor) <= CONTROL_RADIUS * CONTROL_RADIUS);
            if (controlled.isEmpty()) {
                continue;
            }

            // The id is taken only after a usable group is found, so failed attempts consume no
            // ids.
            int eventId = allocateEventId();
            Session session = new Session(eventId, level.dimension(), anchor, controlled);
            for (Mob mob : controlled) {
                strengthenMob(mob);
                mob.setAggressive(true);
            }

            activeSession = session;
            // Clients learn of the encounter at once. Because syncTicks starts at 40, the next
            // periodic sync comes 40 ticks later.
            sendFullSync(level.getServer(), session);
            LantaVia.LOGGER.info("Started mob-control event {} with {} mob(s) near {}",
                    eventId, controlled.size(), player.getGameProfile().getName());
            return true;
        }

        return false;
    }

    /**
     * Accepts at most one hit per session. retaliated is never cleared, so later hits are ignored.
     * The event id check drops payloads meant for an earlier session.
     */
    public static void handleHit(ServerPlayer player, MobControlHitPayload payload) {
        Session session = activeSession;
        if (session == null
                || session.eventId != payload.eventId()
                || session.retaliated
                || !player.isAlive()
                || player.isSpectator()
                || !player.level().dimension().equals(session.dimension)) {
            return;
        }

        // MELEE marks a melee hit. Any other value is a projectile entity id, and that
        // projectile must be owned by this player.
        if (payload.projectileEntityId() == MobControlHitPayload.MELEE) {
            if (!isValidMeleeHit(player, session.displayPosition)) {
                return;
            }
        } else if (!isValidOwnedProjectileHit(player, payload.projectileEntityId(), session.displayPosition)) {
            return;
        }

        // Setting retaliatingPlayer switches the tick handler from proximity escape to the
        // retaliation sequence.
        session.retaliated = true;
        session.retaliatingPlayer = player.getUUID();
        session.retaliationTicks = 0;
        session.proximityTicks = 0;
        broadcastHerobrineChat(player.getServer(), session.dimension, "how is this possible");
        LantaVia.LOGGER.info("{} struck Herobrine during mob-control event {}",
                player.getGameProfile().getName(), session.eventId);
    }

    /**
     * Per-tick driver. Mob bookkeeping runs first, so the empty-session check below sees this
     * tick's removals.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Session session = activeSession;
        if (session == null) {
            return;
        }

        MinecraftServer server = event.getServer();
        ServerLevel level = server.getLevel(session.dimension);
        if (level == null) {
            return;
        }

        // Iterates over a copy because the removal calls below change controlledMobIds during the
        // loop.
        for (UUID mobId : List.copyOf(session.controlledMobIds)) {
            Entity entity = level.getEntity(mobId);
            if (entity instanceof Mob mob) {
                // put returns the previously recorded network id. If the mob now has a different
                // entity id, clients are told to unmark the old id and mark the new one.
                Integer previousEntityId = session.controlledMobEntityIds.put(mobId, mob.getId());
                Integer missingTicks = session.missingMobTicks.remove(mobId);
                if (previousEntityId != null && previousEntityId != mob.getId()) {
                    HerobrineNetwork.sendControlledMobState(server, session.dimension, previousEntityId, false);
                    HerobrineNetwork.sendControlledMobState(server, session.dimension, mob.getId(), true);
                }
                // A non-null count means the mob was absent on earlier ticks. A newly loaded
                // entity may lack the transient modifier, and reapplying it is harmless because
                // addOrUpdate does not stack.
                if (missingTicks != null) {
                    strengthenMob(mob);
                }
                if (!mob.isAlive()) {
                    removeControlledMob(server, session, mob);
                    continue;
                }
                tickControlledMob(level, session, mob);
                continue;
            }

            // A mob found in another dimension loses its boost and aggression and is dropped from
            // the session rather than pursued.
            Mob movedMob = findMobInAnotherDimension(server, session.dimension, mobId);
            if (movedMob != null) {
                releaseControlledMob(movedMob);
                removeControlledMob(server, session, mobId);
                continue;
            }

            // Counts consecutive absent ticks. An absent mob is kept for 100 ticks before being
            // dropped, and reappearing clears the count at the remove call above.
            int missingTicks = session.missingMobTicks.merge(mobId, 1, Integer::sum);
            if (missingTicks >= MISSING_MOB_GRACE_TICKS) {
                removeControlledMob(server, session, mobId);
            }
        }

        // A pending retaliation keeps even an empty session alive, so the sequence can finish.
        if (session.controlledMobIds.isEmpty() && session.retaliatingPlayer == null) {
            finishSession(server, session);
            return;
        }

        if (session.retaliatingPlayer != null) {
            tickRetaliation(server, session);
        } else {
            tickProximityEscape(level, session);
        }
        // Either branch may have finished the session. Returning here stops a sync from being sent
        // for an ended session.
        if (activeSession != session) {
            return;
        }

        // Decremented after tickProximityEscape has read it, so a cooldown of 30 blocks the
        // proximity check on the next 30 ticks.
        if (session.relocationCooldown > 0) {
            session.relocationCooldown--;
        }
        // Pre-decrement from 40 means a full sync on every 40th tick.
        if (--session.syncTicks <= 0) {
            sendFullSync(server, session);
            session.syncTicks = FULL_SYNC_INTERVAL_TICKS;
        }
    }

    /**
     * Lowest priority lets other listeners cancel the death first. Canceled deaths leave the mob
     * controlled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        Session session = activeSession;
        if (session == null
                || event.isCanceled()
                || !session.controlledMobIds.contains(event.getEntity().getUUID())
                || !(event.getEntity() instanceof Mob mob)
                || !(mob.level() instanceof ServerLevel level)) {
            return;
        }

        removeControlledMob(level.getServer(), session, mob);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static fields survive across server starts in the same process, so both are reset here.
        activeSession = null;
        nextEventId = 1;
    }

    /**
     * The target is the nearest alive, non-spectator, non-creative player in the mob's level. With
     * no such player the mob stands still.
     */
    private static void tickControlledMob(ServerLevel level, Session session, Mob mob) {
        ServerPlayer target = level.getPlayers(player -> player.isAlive() && !player.isSpectator() && !player.isCreative())
                .stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .orElse(null);

        if (target == null) {
            mob.setTarget(null);
            mob.getNavigation().stop();
            return;
        }

        mob.setTarget(target);
        mob.setAggressive(true);
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);

        // Staggered repathing: a mob repaths when game time mod 5 equals its entity id mod 5, so
        // id 12 repaths at times 2, 7, 12 and so on. A mob with finished navigation also repaths
        // at once.
        if (level.getGameTime() % MOB_PATH_REFRESH_TICKS == mob.getId() % MOB_PATH_REFRESH_TICKS
                || mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(target, 1.28);
        }

        // The cooldown counts down only while a target exists, and attacking is skipped until it
        // reaches zero.
        int attackCooldown = session.attackCooldowns.getOrDefault(mob.getUUID(), 0);
        if (attackCooldown > 0) {
            session.attackCooldowns.put(mob.getUUID(), attackCooldown - 1);
            return;
        }

        // Half the summed widths plus 0.9, but at least 1.6. For two 0.6-wide entities, 0.6 + 0.9
        // = 1.5 rises to 1.6.
        double reach = Math.max(1.6, (mob.getBbWidth() + target.getBbWidth()) * 0.5 + 0.9);
        if (mob.distanceToSqr(target) <= reach * reach && mob.hasLineOfSight(target)) {
            mob.swing(InteractionHand.MAIN_HAND, true);
            // The cooldown is set only when hurt reports damage, so a rejected hit is retried on
            // the next tick.
            if (target.hurt(mob.damageSources().mobAttack(mob), CONTROLLED_MOB_DAMAGE)) {
                session.attackCooldowns.put(mob.getUUID(), MOB_ATTACK_COOLDOWN_TICKS);
            }
        }
    }

    /**
     * Any alive non-spectator player within 7 blocks of the anchor counts, creative players
     * included. After 10 consecutive ticks with such a player, the figure relocates away from the
     * nearest one. Any tick without a player, or with an active cooldown, resets the count.
     */
    private static void tickProximityEscape(ServerLevel level, Session session) {
        if (session.relocationCooldown > 0) {
            session.proximityTicks = 0;
            return;
        }

        ServerPlayer approachingPlayer = level.getPlayers(player -> player.isAlive()
                        && !player.isSpectator()
                        && player.position().distanceToSqr(session.anchor)
                        <= PLAYER_ESCAPE_RADIUS * PLAYER_ESCAPE_RADIUS)
                .stream()
                .min(Comparator.comparingDouble(player -> player.position().distanceToSqr(session.anchor)))
                .orElse(null);
        if (approachingPlayer == null) {
            session.proximityTicks = 0;
            return;
        }

        session.proximityTicks++;
        if (session.proximityTicks < PROXIMITY_ESCAPE_DELAY_TICKS) {
            return;
        }

        // The cooldown is set even when no position is found, so the search does not run again on
        // every tick.
        Vec3 relocated = findRelocationPosition(level, session.displayPosition, approachingPlayer, approachingPlayer.getRandom());
        session.proximityTicks = 0;
        session.relocationCooldown = RELOCATION_COOLDOWN_TICKS;
        if (relocated == null) {
            return;
        }

        // Only the anchor and display position move. The controlled mobs are not re-gathered
        // around the new anchor.
        session.anchor = relocated;
        session.displayPosition = relocated;
        broadcastHerobrinePosition(level.getServer(), session, MobControlHerobrinePayload.MOVE);
    }

    /**
     * If the attacker is offline, dead or in another dimension, the figure returns to the anchor
     * and retaliation is abandoned. Otherwise the count drives three steps: a message at tick 30,
     * a grab at 50, and at 64 a return to the anchor plus a directed event to the attacker.
     */
    private static void tickRetaliation(MinecraftServer server, Session session) {
        ServerPlayer attacker = server.getPlayerList().getPlayer(session.retaliatingPlayer);
        if (attacker == null
                || !attacker.isAlive()
                || !attacker.level().dimension().equals(session.dimension)) {
            session.displayPosition = session.anchor;
            broadcastHerobrinePosition(server, session, MobControlHerobrinePayload.MOVE);
            session.retaliatingPlayer = null;
            if (session.controlledMobIds.isEmpty()) {
                finishSession(server, session);
            }
            return;
        }

        session.retaliationTicks++;
        if (session.retaliationTicks == SECOND_RETALIATION_MESSAGE_TICK) {
            broadcastHerobrineChat(server, session.dimension, "THATS IT YOUR COMING WITH ME");
        } else if (session.retaliationTicks == RETALIATION_GRAB_TICK) {
            // Only the horizontal look direction is used. When the player looks straight up or
            // down it is near zero, so +Z is used instead.
            Vec3 towardAttacker = attacker.getLookAngle().multiply(1.0, 0.0, 1.0);
            if (towardAttacker.lengthSqr() < 0.000001) {
                towardAttacker = new Vec3(0.0, 0.0, 1.0);
            } else {
                towardAttacker = towardAttacker.normalize();
            }
            // The figure is placed half a block ahead of the attacker and 0.5 above. An attacker
            // at (10, 64, 10) looking along +X puts it at (10.5, 64.5, 10).
            session.displayPosition = attacker.position().add(towardAttacker.scale(0.5)).add(0.0, 0.5, 0.0);
            broadcastHerobrinePosition(server, session, MobControlHerobrinePayload.MOVE);
        } else if (session.retaliationTicks >= RETALIATION_NIGHTMARE_TICK) {
            session.displayPosition = session.anchor;
            broadcastHerobrinePosition(server, session, MobControlHerobrinePayload.MOVE);
            session.retaliatingPlayer = null;
            HerobrineNetwork.sendDirectedEvent(attacker, "nightmare_chase_retaliation");
            if (session.controlledMobIds.isEmpty()) {
                finishSession(server, session);
            }
        }
    }

    /**
     * The hit box is 0.8 wide and 1.9 tall, inflated by 0.15 to 1.1 by 2.2. The eye ray, at most 7
     * blocks long, must enter it, and a block ray from the eye to that entry point must hit
     * nothing, so walls prevent the hit.
     */
    private static boolean isValidMeleeHit(ServerPlayer player, Vec3 herobrinePosition) {
        double reach = Math.min(7.0, player.entityInteractionRange());
        Vec3 eyePosition = player.getEyePosition();
        Vec3 rayEnd = eyePosition.add(player.getLookAngle().scale(reach));
        AABB herobrineHitBox = new AABB(
                herobrinePosition.x - 0.4,
                herobrinePosition.y,
                herobrinePosition.z - 0.4,
                herobrinePosition.x + 0.4,
                herobrinePosition.y + 1.9,
                herobrinePosition.z + 0.4)
                .inflate(0.15);

        Vec3 hitPosition = herobrineHitBox.clip(eyePosition, rayEnd).orElse(null);
        if (hitPosition == null) {
            return false;
        }

        HitResult blockHit = player.serverLevel().clip(new ClipContext(
                eyePosition,
                hitPosition,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        return blockHit.getType() == HitResult.Type.MISS;
    }

    /**
     * The projectile must exist in the player's level and be owned by this player. It must lie
     * within 14 blocks of the figure and either overlap the box or have entered it along the
     * segment from its previous position, taken as position minus velocity. The box is 1.4 wide,
     * from 0.5 below to 2.4 above, and inflated by 0.5 to 2.4 by 3.9.
     */
    private static boolean isValidOwnedProjectileHit(ServerPlayer player, int projectileEntityId, Vec3 herobrinePosition) {
        Entity entity = player.serverLevel().getEntity(projectileEntityId);
        if (!(entity instanceof Projectile projectile) || projectile.getOwner() != player) {
            return false;
        }

        Vec3 previousPosition = projectile.position().subtract(projectile.getDeltaMovement());
        AABB validationBox = new AABB(
                herobrinePosition.x - 0.7,
                herobrinePosition.y - 0.5,
                herobrinePosition.z - 0.7,
                herobrinePosition.x + 0.7,
                herobrinePosition.y + 2.4,
                herobrinePosition.z + 0.7)
                .inflate(0.5);
        return projectile.position().distanceToSqr(herobrinePosition)
                <= PROJECTILE_VALIDATION_DISTANCE * PROJECTILE_VALIDATION_DISTANCE
                && (validationBox.intersects(projectile.getBoundingBox())
                || validationBox.clip(previousPosition, projectile.position()).isPresent());
    }

    /**
     * Mobs with AI disabled or marked invulnerable are excluded, and so are mobs whose category is
     * not friendly.
     */
    private static boolean isControllable(Mob mob) {
        return mob.isAlive()
                && !mob.isNoAi()
                && !mob.isInvulnerable()
                && mob.getType().getCategory().isFriendly();
    }

    /**
     * Health rises by the same amount as the maximum, so missing health is preserved. 10 of 10
     * becomes 12.5 of 12.5, and 4 of 10 becomes 6.5 of 12.5. On reapplication the maximum does not
     * change, so health stays the same.
     */
    private static void strengthenMob(Mob mob) {
        AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        float oldMaximum = mob.getMaxHealth();
        maxHealth.addOrUpdateTransientModifier(HEALTH_BOOST);
        float gainedHealth = Math.max(0.0f, mob.getMaxHealth() - oldMaximum);
        mob.setHealth(Math.min(mob.getMaxHealth(), mob.getHealth() + gainedHealth));
    }

    /**
     * Health is clamped to the lowered maximum only when the modifier was actually present and
     * removed.
     */
    private static void releaseControlledMob(Mob mob) {
        AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && maxHealth.removeModifier(HEALTH_BOOST_ID)) {
            mob.setHealth(Math.min(mob.getHealth(), mob.getMaxHealth()));
        }
        mob.setAggressive(false);
        mob.setTarget(null);
        mob.getNavigation().stop();
    }

    /**
     * The session's own dimension is skipped, since the caller has already looked there.
     */
    private static Mob findMobInAnotherDimension(MinecraftServer server, ResourceKey<Level> originalDimension, UUID mobId) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().equals(originalDimension)) {
                continue;
            }
            Entity entity = level.getEntity(mobId);
            if (entity instanceof Mob mob) {
                return mob;
            }
        }
        return null;
    }

    /**
     * Up to 32 random spots 1.8 to 4.5 blocks from the candidate are tried. Each column is scanned
     * downward from 5 above to 8 below the candidate's block, within build limits. A spot is
     * accepted only if it is 4 to 32 blocks from the player (squared 16 to 1024) and within 5
     * blocks of the candidate.
     */
    private static Vec3 findEncounterAnchor(ServerLevel level, ServerPlayer player, Mob candidate, RandomSource random) {
        BlockPos origin = candidate.blockPosition();
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = 1.8 + random.nextDouble() * 2.7;
            int x = Mth.floor(candidate.getX() + Math.cos(angle) * radius);
            int z = Mth.floor(candidate.getZ() + Math.sin(angle) * radius);
            Vec3 standing = findStandingPosition(
                    level,
                    x,
                    z,
                    Math.min(level.getMaxBuildHeight() - 2, origin.getY() + 5),
                    Math.max(level.getMinBuildHeight() + 1, origin.getY() - 8));
            if (standing == null) {
                continue;
            }

            double distanceSquared = standing.distanceToSqr(player.position());
            if (distanceSquared >= 16.0
                    && distanceSquared <= 32.0 * 32.0
                    && standing.distanceToSqr(candidate.position()) <= CONTROL_RADIUS * CONTROL_RADIUS) {
                return standing;
            }
        }
        return null;
    }

    /**
     * Points 10 blocks from the current position are tried: the first directly away from the
     * player, the other 31 at random angles. The first standing spot more than 7 blocks from the
     * player wins. Otherwise the first open-air spot beyond that distance is used, or null if none
     * was found.
     */
    private static Vec3 findRelocationPosition(ServerLevel level, Vec3 currentPosition, ServerPlayer player, RandomSource random) {
        double awayAngle = Math.atan2(currentPosition.z - player.getZ(), currentPosition.x - player.getX());
        // The scan runs upward over at most 11 levels. From y = 64.0 it covers 64 to 74.
        int lowestY = Math.max(level.getMinBuildHeight() + 1, Mth.ceil(currentPosition.y));
        int highestY = Math.min(level.getMaxBuildHeight() - 2, lowestY + Mth.ceil(RELOCATION_DISTANCE));
        Vec3 openAirFallback = null;

        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = attempt == 0 ? awayAngle : random.nextDouble() * Math.PI * 2.0;
            int x = Mth.floor(currentPosition.x + Math.cos(angle) * RELOCATION_DISTANCE);
            int z = Mth.floor(currentPosition.z + Math.sin(angle) * RELOCATION_DISTANCE);
            Vec3 standing = findStandingPositionAtOrAbove(level, x, z, lowestY, highestY);
            if (standing != null && standing.distanceToSqr(player.position()) > PLAYER_ESCAPE_RADIUS * PLAYER_ESCAPE_RADIUS) {
                return standing;
            }
            Vec3 openPosition = findOpenPositionAtOrAbove(level, x, z, lowestY, highestY);
            if (openAirFallback == null
                    && openPosition != null
                    && openPosition.distanceToSqr(player.position()) > PLAYER_ESCAPE_RADIUS * PLAYER_ESCAPE_RADIUS) {
                openAirFallback = openPosition;
            }
        }
        return openAirFallback;
    }

    /**
     * Unloaded chunks are skipped, so the scan reads only chunks already loaded. It returns the
     * lowest spot with air at feet and head over a block whose top face is sturdy.
     */
    private static Vec3 findStandingPositionAtOrAbove(ServerLevel level, int x, int z, int lowestY, int highestY) {
        if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
            return null;
        }

        for (int y = lowestY; y <= highestY; y++) {
            BlockPos feet = new BlockPos(x, y, z);
            BlockPos head = feet.above();
            BlockPos supportPos = feet.below();
            BlockState support = level.getBlockState(supportPos);
            if (level.getBlockState(feet).isAir()
                    && level.getBlockState(head).isAir()
                    && support.isFaceSturdy(level, supportPos, Direction.UP)) {
                return Vec3.atBottomCenterOf(feet);
            }
        }
        return null;
    }

    /**
     * Same upward scan without the support test, so the result may be a spot in mid-air.
     */
    private static Vec3 findOpenPositionAtOrAbove(ServerLevel level, int x, int z, int lowestY, int highestY) {
        if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
            return null;
        }

        for (int y = lowestY; y <= highestY; y++) {
            BlockPos feet = new BlockPos(x, y, z);
            if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()) {
                return Vec3.atBottomCenterOf(feet);
            }
        }
        return null;
    }

    /**
     * The parameter order is highest, then lowest, and the scan runs downward, so it returns the
     * highest standing spot in the column.
     */
    private static Vec3 findStandingPosition(ServerLevel level, int x, int z, int highestY, int lowestY) {
        if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
            return null;
        }

        for (int y = highestY; y >= lowestY; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            BlockPos head = feet.above();
            BlockPos supportPos = feet.below();
            BlockState support = level.getBlockState(supportPos);
            if (level.getBlockState(feet).isAir()
                    && level.getBlockState(head).isAir()
                    && support.isFaceSturdy(level, supportPos, Direction.UP)) {
                return Vec3.atBottomCenterOf(feet);
            }
        }
        return null;
    }

    private static void removeControlledMob(MinecraftServer server, Session session, Mob mob) {
        removeControlledMob(server, session, mob.getUUID());
    }

    /**
     * Unknown ids are a no-op, so a mob removed by the death event and again by the tick loop
     * sends only one unmark.
     */
    private static void removeControlledMob(MinecraftServer server, Session session, UUID mobId) {
        if (!session.controlledMobIds.remove(mobId)) {
            return;
        }
        session.attackCooldowns.remove(mobId);
        session.missingMobTicks.remove(mobId);
        Integer entityId = session.controlledMobEntityIds.remove(mobId);
        if (entityId != null) {
            HerobrineNetwork.sendControlledMobState(server, session.dimension, entityId, false);
        }
    }

    /**
     * Ignores a session that is no longer active, so a second call sends no duplicate REMOVE.
     */
    private static void finishSession(MinecraftServer server, Session session) {
        if (activeSession != session) {
            return;
        }
        HerobrineNetwork.sendMobControlHerobrine(
                server,
                session.eventId,
                MobControlHerobrinePayload.REMOVE,
                session.dimension,
                session.displayPosition);
        activeSession = null;
        LantaVia.LOGGER.info("Finished mob-control event {} after every controlled mob was killed",
                session.eventId);
    }

    /**
     * Players in another dimension, or more than 96 blocks from the display position, get REMOVE
     * and unmark messages for mobs still present in the level. Players in range get SPAWN and
     * marks for the living mobs. Resent every 40 ticks, this keeps players who move in or out of
     * range up to date.
     */
    private static void sendFullSync(MinecraftServer server, Session session) {
        ServerLevel level = server.getLevel(session.dimension);
        if (level == null) {
            return;
        }

        // Players out of range get REMOVE and their mob markers cleared; players in range get SPAWN.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.level().dimension().equals(session.dimension)
                    || player.position().distanceToSqr(session.displayPosition) > VIEW_DISTANCE * VIEW_DISTANCE) {
                HerobrineNetwork.sendMobControlHerobrine(
                        player,
                        session.eventId,
                        MobControlHerobrinePayload.REMOVE,
                        session.dimension,
                        session.displayPosition);
                for (UUID mobId : session.controlledMobIds) {
                    Entity entity = level.getEntity(mobId);
                    if (entity instanceof Mob mob) {
                        HerobrineNetwork.sendControlledMobState(player, session.dimension, mob.getId(), false);
                    }
                }
                continue;
            }

            HerobrineNetwork.sendMobControlHerobrine(
                    player,
                    session.eventId,
                    MobControlHerobrinePayload.SPAWN,
                    session.dimension,
                    session.displayPosition);
            for (UUID mobId : session.controlledMobIds) {
                Entity entity = level.getEntity(mobId);
                if (entity instanceof Mob mob && mob.isAlive()) {
                    HerobrineNetwork.sendControlledMobState(player, session.dimension, mob.getId(), true);
                }
            }
        }
    }

    private static void broadcastHerobrinePosition(MinecraftServer server, Session session, int action) {
        HerobrineNetwork.sendMobControlHerobrine(
                server,
                session.eventId,
                action,
                session.dimension,
                session.displayPosition);
    }

    /**
     * Sent only to players in the given dimension, with a dark red prefix and red text.
     */
    private static void broadcastHerobrineChat(MinecraftServer server, ResourceKey<Level> dimension, String message) {
        Component line = Component.literal("<Herobrine> ")
                .withStyle(ChatFormatting.DARK_RED)
                .append(Component.literal(message).withStyle(ChatFormatting.RED));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level().dimension().equals(dimension)) {
                player.sendSystemMessage(line);
            }
        }
    }

    /**
     * Post-increment returns the current value. After Integer.MAX_VALUE is handed out the counter
     * overflows to a negative and is reset to 1, so ids stay positive.
     */
    private static int allocateEventId() {
        int eventId = nextEventId++;
        if (nextEventId <= 0) {
            nextEventId = 1;
        }
        return eventId;
    }

    /**
     * Mutable state of one encounter, read and written only by the static handlers above.
     */
    private static final class Session {
        private final int eventId;
        private final ResourceKey<Level> dimension;
        /**
         * Insertion order fixes the order in which mobs are processed each tick.
         */
        private final Set<UUID> controlledMobIds = new LinkedHashSet<>();
        private final Map<UUID, Integer> attackCooldowns = new HashMap<>();
        /**
         * Network entity id last seen for each mob, used to unmark the right id on clients when a
         * mob is removed or its id changes.
         */
        private final Map<UUID, Integer> controlledMobEntityIds = new HashMap<>();
        private final Map<UUID, Integer> missingMobTicks = new HashMap<>();
        /**
         * The anchor is the home point used for proximity checks and returns. displayPosition is
         * where clients draw the figure, and it differs only during the grab.
         */
        private Vec3 anchor;
        private Vec3 displayPosition;
        private int syncTicks = FULL_SYNC_INTERVAL_TICKS;
        private int relocationCooldown;
        private int proximityTicks;
        /**
         * Never reset, which limits each session to one retaliation.
         */
        private boolean retaliated;
        private UUID retaliatingPlayer;
        private int retaliationTicks;

        private Session(int eventId, ResourceKey<Level> dimension, Vec3 anchor, List<Mob> controlledMobs) {
            this.eventId = eventId;
            this.dimension = dimension;
            this.anchor = anchor;
            this.displayPosition = anchor;
            for (Mob mob : controlledMobs) {
                this.controlledMobIds.add(mob.getUUID());
                this.controlledMobEntityIds.put(mob.getUUID(), mob.getId());
            }
        }
    }
}
