/*
 * Keeps client-side static state for an escalating event: an active flag, the game time it began,
 * and a FIFO queue of shrine activations received, capped at 16. onShrineActivated sets the flag
 * and time and enqueues an entry, and takePendingShrineActivation is polled with the current
 * dimension to claim one. setActive(false) and reset both clear the queue. getEscalationStage
 * turns elapsed game ticks into a stage from 0 to 4.
 */
package com.lantavia.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class HerobrineClientState {
    private static final long SHRINE_ACTIVATION_EXPIRY_MILLIS = 5000L;
    private static boolean active;
    private static long activationGameTime = -1L;
    private static final int MAX_PENDING_SHRINE_ACTIVATIONS = 16;
    private static final Deque<PendingShrineActivation> PENDING_SHRINE_ACTIVATIONS = new ArrayDeque<>();

    private HerobrineClientState() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean newActive, long newActivationGameTime) {
        active = newActive;
        // -1 marks "no start time"; getEscalationStage returns stage 0 for it even if active is
        // somehow true.
        activationGameTime = newActive ? newActivationGameTime : -1L;
        if (!newActive) {
            PENDING_SHRINE_ACTIVATIONS.clear();
        }
    }

    public static void onShrineActivated(ResourceLocation shrineDimension, BlockPos shrineCenter, long newActivationGameTime) {
        active = true;
        activationGameTime = newActivationGameTime;
        // At 16 queued entries the oldest is dropped first, so the queue never grows past the cap.
        if (PENDING_SHRINE_ACTIVATIONS.size() >= MAX_PENDING_SHRINE_ACTIVATIONS) {
            PENDING_SHRINE_ACTIVATIONS.removeFirst();
        }
        // Stores an immutable position, so a mutable BlockPos the caller reuses can't alter the
        // stored centre.
        PENDING_SHRINE_ACTIVATIONS.addLast(new PendingShrineActivation(shrineDimension, shrineCenter.immutable(), Util.getMillis()));
    }

    @Nullable
    public static PendingShrineActivation takePendingShrineActivation(ResourceLocation currentDimension) {
        Iterator<PendingShrineActivation> iterator = PENDING_SHRINE_ACTIVATIONS.iterator();
        while (iterator.hasNext()) {
            PendingShrineActivation pending = iterator.next();
            // Entries older than 5000 ms are removed while scanning, whatever their dimension, but
            // only those before the first match, since the loop returns there.
            if (Util.getMillis() - pending.receivedAtMillis() > SHRINE_ACTIVATION_EXPIRY_MILLIS) {
                iterator.remove();
                continue;
            }
            // Returns and removes the oldest still-fresh entry for this dimension; null when none
            // qualifies.
            if (pending.shrineDimension().equals(currentDimension)) {
                iterator.remove();
                return pending;
            }
        }
        return null;
    }

    public static void reset() {
        active = false;
        activationGameTime = -1L;
        PENDING_SHRINE_ACTIVATIONS.clear();
    }

    public static int getEscalationStage(long currentGameTime) {
        if (!active || activationGameTime < 0L) {
            return 0;
        }
        // Clamped at 0 if the clock is behind the start; e.g. elapsed 30000 ticks gives 30000 /
        // 12000 = 2, and anything from 48000 on is capped at stage 4.
        long elapsed = Math.max(0L, currentGameTime - activationGameTime);
        return (int) Math.min(4L, elapsed / 12000L);
    }

    public record PendingShrineActivation(ResourceLocation shrineDimension, BlockPos shrineCenter, long receivedAtMillis) {
    }
}
