/*
 * Keeps one persisted record per world of shrine activations, player UUID sets, one-shot flags and
 * event clocks. `get` returns the copy in overworld data storage, built by the no-argument
 * constructor for a new world or by the tag constructor from saved data, and `save` writes every
 * field back. Each mutator calls `setDirty` only when it actually changes state, so the server
 * rewrites the record. Every `mark…` method and `startFinalEventCountdown` returns true only on
 * the call that changes state, so callers can use them as once-only guards.
 */
package com.lantavia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class HerobrineWorldData extends SavedData {
    private static final String DATA_NAME = "lantavia_world_data";
    private static final String ACTIVE_TAG = "HerobrineActive";
    private static final String SHRINES_TAG = "ActivatedShrines";
    private static final String INVITED_PLAYERS_TAG = "InvitedPlayers";
    private static final String NULL_JOINED_TAG = "NullJoined";
    private static final String ACTIVATION_GAME_TIME_TAG = "HerobrineActivationGameTime";
    private static final String DIRECTOR_STEP_TAG = "HerobrineDirectorStep";
    private static final String WELCOMED_RETURNING_PLAYERS_TAG = "WelcomedReturningPlayers";
    private static final String BROADCAST_FIRED_TAG = "BroadcastFired";
    private static final String FINAL_EVENT_FIRED_TAG = "FinalEventFired";
    private static final String FINAL_EVENT_START_GAME_TIME_TAG = "FinalEventStartGameTime";

    /**
     * Length of one escalation stage; `getEscalationStage` divides elapsed ticks by this, and
     * stages stop at `MAX_ESCALATION_STAGE`.
     */
    private static final long ESCALATION_STAGE_TICKS = 12000L;
    private static final int MAX_ESCALATION_STAGE = 4;

    /**
     * New worlds use the empty constructor; existing saves go through `load`, which ignores the
     * registries and parses the tag.
     */
    private static final Factory<HerobrineWorldData> FACTORY = new Factory<>(HerobrineWorldData::new, HerobrineWorldData::load);

    private final Set<String> activatedShrines = new HashSet<>();
    private final Set<UUID> invitedPlayers = new HashSet<>();
    private final Set<UUID> welcomedReturningPlayers = new HashSet<>();
    private boolean herobrineActive;
    private boolean nullJoined;
    private boolean broadcastFired;
    private boolean finalEventFired;
    /**
     * -1 means no time is recorded. `save` also writes -1, and loading reads it back unchanged.
     */
    private long activationGameTime = -1L;
    private long finalEventStartGameTime = -1L;
    private int directorStep;
    /**
     * Tells a stored step of 0 apart from no step at all. `save` writes the step only when this is
     * true, so an uninitialized record stays uninitialized after a reload.
     */
    private boolean directorInitialized;

    private HerobrineWorldData() {
    }

    private HerobrineWorldData(CompoundTag tag) {
        this.herobrineActive = tag.getBoolean(ACTIVE_TAG);
        this.nullJoined = tag.getBoolean(NULL_JOINED_TAG);
        this.broadcastFired = tag.getBoolean(BROADCAST_FIRED_TAG);
        this.finalEventFired = tag.getBoolean(FINAL_EVENT_FIRED_TAG);
        if (tag.contains(ACTIVATION_GAME_TIME_TAG, Tag.TAG_LONG)) {
            this.activationGameTime = tag.getLong(ACTIVATION_GAME_TIME_TAG);
        }
        if (tag.contains(FINAL_EVENT_START_GAME_TIME_TAG, Tag.TAG_LONG)) {
            this.finalEventStartGameTime = tag.getLong(FINAL_EVENT_START_GAME_TIME_TAG);
        }
        if (tag.contains(DIRECTOR_STEP_TAG, Tag.TAG_INT)) {
            // A negative saved step is clamped to 0.
            this.directorStep = Math.max(0, tag.getInt(DIRECTOR_STEP_TAG));
            this.directorInitialized = true;
        }

        ListTag shrines = tag.getList(SHRINES_TAG, Tag.TAG_STRING);
        for (int i = 0; i < shrines.size(); i++) {
            this.activatedShrines.add(shrines.getString(i));
        }

        ListTag invitedPlayers = tag.getList(INVITED_PLAYERS_TAG, Tag.TAG_STRING);
        for (int i = 0; i < invitedPlayers.size(); i++) {
            try {
                this.invitedPlayers.add(UUID.fromString(invitedPlayers.getString(i)));
            } catch (IllegalArgumentException exception) {
                LantaVia.LOGGER.warn("Ignored invalid invited-player UUID in saved data: {}", invitedPlayers.getString(i));
            }
        }

        ListTag welcomedReturningPlayers = tag.getList(WELCOMED_RETURNING_PLAYERS_TAG, Tag.TAG_STRING);
        for (int i = 0; i < welcomedReturningPlayers.size(); i++) {
            try {
                this.welcomedReturningPlayers.add(UUID.fromString(welcomedReturningPlayers.getString(i)));
            } catch (IllegalArgumentException exception) {
                LantaVia.LOGGER.warn("Ignored invalid welcomed-player UUID in saved data: {}", welcomedReturningPlayers.getString(i));
            }
        }

        // Any saved shrine forces the active flag on, even if the stored boolean was false.
        if (!this.activatedShrines.isEmpty()) {
            this.herobrineActive = true;
        }
    }

    public static HerobrineWorldData get(MinecraftServer server) {
        // Stored on the overworld, so every dimension shares this one instance. `computeIfAbsent`
        // returns the cached copy if one exists.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    private static HerobrineWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        return new HerobrineWorldData(tag);
    }

    public boolean isHerobrineActive() {
        return this.herobrineActive;
    }

    public boolean isShrineActivated(ResourceKey<Level> dimension, BlockPos shrineCenter) {
        return this.activatedShrines.contains(shrineKey(dimension, shrineCenter));
    }

    /**
     * Returns false, leaving all state untouched, for a shrine already recorded. Only the first
     * activation, or one while no time is recorded, starts the clock and resets the director step
     * to 0. Later shrines keep the original clock running.
     */
    public boolean activateShrine(ResourceKey<Level> dimension, BlockPos shrineCenter, long currentGameTime) {
        boolean added = this.activatedShrines.add(shrineKey(dimension, shrineCenter));

        if (!added) {
            return false;
        }

        if (!this.herobrineActive || this.activationGameTime < 0L) {
            this.activationGameTime = currentGameTime;
            this.directorStep = 0;
            this.directorInitialized = true;
        }

        this.herobrineActive = true;
        this.setDirty();
        return true;
    }

    /**
     * Returns -1 while inactive. If the record is active but has no time, as when it was loaded
     * active from shrines with no saved time, the current time becomes the activation time.
     */
    public long getOrCreateActivationGameTime(long currentGameTime) {
        if (!this.herobrineActive) {
            return -1L;
        }

        if (this.activationGameTime < 0L) {
            this.activationGameTime = currentGameTime;
            this.setDirty();
        }

        return this.activationGameTime;
    }

    /**
     * Can record an activation time as a side effect. Example: activation at 1000 and current time
     * 37000 gives 36000 / 12000 = stage 3. Stage 4 is reached from 48000 elapsed onward, and a
     * clock earlier than activation gives 0.
     */
    public int getEscalationStage(long currentGameTime) {
        long activationTime = this.getOrCreateActivationGameTime(currentGameTime);

        if (activationTime < 0L) {
            return 0;
        }

        long elapsed = Math.max(0L, currentGameTime - activationTime);
        return (int) Math.min(MAX_ESCALATION_STAGE, elapsed / ESCALATION_STAGE_TICKS);
    }

    public int getDirectorStep() {
        return this.directorStep;
    }

    public boolean isDirectorInitialized() {
        return this.directorInitialized;
    }

    /**
     * Negative steps are clamped to 0, and the record counts as initialized from then on.
     */
    public void initializeDirectorStep(int step) {
        this.directorStep = Math.max(0, step);
        this.directorInitialized = true;
        this.setDirty();
    }

    /**
     * No upper bound is applied.
     */
    public void advanceDirectorStep() {
        this.directorStep++;
        this.setDirty();
    }

    public boolean hasReceivedInvitation(UUID playerId) {
        return this.invitedPlayers.contains(playerId);
    }

    public boolean markInvitationDelivered(UUID playerId) {
        if (!this.invitedPlayers.add(playerId)) {
            return false;
        }

        this.setDirty();
        return true;
    }

    public boolean hasNullJoined() {
        return this.nullJoined;
    }

    public boolean markNullJoined() {
        if (this.nullJoined) {
            return false;
        }

        this.nullJoined = true;
        this.setDirty();
        return true;
    }

    public boolean hasWelcomedReturningPlayer(UUID playerId) {
        return this.welcomedReturningPlayers.contains(playerId);
    }

    public boolean markWelcomedReturningPlayer(UUID playerId) {
        if (!this.welcomedReturningPlayers.add(playerId)) {
            return false;
        }

        this.setDirty();
        return true;
    }

    public boolean hasBroadcastFired() {
        return this.broadcastFired;
    }

    public boolean markBroadcastFired() {
        if (this.broadcastFired) {
            return false;
        }

        this.broadcastFired = true;
        this.setDirty();
        return true;
    }

    public boolean hasFinalEventFired() {
        return this.finalEventFired;
    }

    public boolean markFinalEventFired() {
        if (this.finalEventFired) {
            return false;
        }

        this.finalEventFired = true;
        this.setDirty();
        return true;
    }

    public long getFinalEventStartGameTime() {
        return this.finalEventStartGameTime;
    }

    /**
     * The first call wins. The countdown is refused once it has started or once the final event
     * has fired.
     */
    public boolean startFinalEventCountdown(long currentGameTime) {
        if (this.finalEventStartGameTime >= 0L || this.finalEventFired) {
            return false;
        }

        this.finalEventStartGameTime = currentGameTime;
        this.setDirty();
        return true;
    }

    /**
     * Lists are rebuilt from the hash sets on every save, so their order is not stable between
     * saves.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean(ACTIVE_TAG, this.herobrineActive);
        tag.putBoolean(NULL_JOINED_TAG, this.nullJoined);
        tag.putBoolean(BROADCAST_FIRED_TAG, this.broadcastFired);
        tag.putBoolean(FINAL_EVENT_FIRED_TAG, this.finalEventFired);
        tag.putLong(ACTIVATION_GAME_TIME_TAG, this.activationGameTime);
        tag.putLong(FINAL_EVENT_START_GAME_TIME_TAG, this.finalEventStartGameTime);
        if (this.directorInitialized) {
            tag.putInt(DIRECTOR_STEP_TAG, this.directorStep);
        }

        ListTag shrines = new ListTag();
        for (String shrine : this.activatedShrines) {
            shrines.add(StringTag.valueOf(shrine));
        }
        tag.put(SHRINES_TAG, shrines);

        ListTag invitedPlayers = new ListTag();
        for (UUID playerId : this.invitedPlayers) {
            invitedPlayers.add(StringTag.valueOf(playerId.toString()));
        }
        tag.put(INVITED_PLAYERS_TAG, invitedPlayers);

        ListTag welcomedReturningPlayers = new ListTag();
        for (UUID playerId : this.welcomedReturningPlayers) {
            welcomedReturningPlayers.add(StringTag.valueOf(playerId.toString()));
        }
        tag.put(WELCOMED_RETURNING_PLAYERS_TAG, welcomedReturningPlayers);

        return tag;
    }

    /**
     * Dimension id plus the packed block position, so the same coordinates in two dimensions give
     * different keys.
     */
    private static String shrineKey(ResourceKey<Level> dimension, BlockPos shrineCenter) {
        return dimension.location() + ":" + shrineCenter.asLong();
    }
}
