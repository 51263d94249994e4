/*
 * Checks the HUD's corner text and the horror fog: the version line that "im watching" replaces,
 * across being inactive, activation by shrine, blindness and standing in water. One session is
 * continued chunk by chunk, so each assertion sees only the output of its own commands.
 */
package com.lantavia.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.GameSession;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudAndFogTest {
    /**
     * Builds and lights a shrine centred on -4 63 0, then waits 12 ticks; DirectedEventsTest
     * reuses it to make the player active.
     */
    static final String[] SHRINE = {
            "/fill -5 63 -1 -3 63 1 minecraft:gold_block", "/setblock -4 64 0 minecraft:netherrack",
            "/setblock -4 65 0 minecraft:fire", "/setblock -4 64 -1 minecraft:redstone_torch",
            "/setblock -5 64 0 minecraft:redstone_torch", "/setblock -3 64 0 minecraft:redstone_torch",
            "/setblock -4 64 1 minecraft:redstone_torch", "wait 12"};
    private static final String VERSION = "text \"Minecraft Alpha v0.1.16_02\" at 2 2";
    private static final String WATCHING = "text \"im watching\" at 2 2";
    /**
     * The horror fog as it appears in a render line: start and end distance and shape.
     */
    private static final String HORROR_FOG = "fog 4.0 to 56.0 SPHERE";

    @TempDir
    Path runDir;

    @Test
    void theHudTellsOfAnUnseenWatcherOnlyWhileActiveAndTheFogSparesTheBlindAndTheSubmerged() {
        // A window watcher outside the glass, off to the side of the player's view.
        String inactive = GameSession.play(runDir, "play", "wait 5", "/setblock 3 65 0 minecraft:glass",
                "/herobrine_events trigger window_watcher", "wait 10", "render");
        // Before any shrine the version text stays despite the watcher, and the horror fog is
        // drawn.
        assertTrue(inactive.contains(VERSION) && inactive.contains(HORROR_FOG));
        assertFalse(inactive.contains(WATCHING));

        String blind = GameSession.more(SHRINE);
        // Lighting the shrine blinds Dev for 200 ticks.
        assertTrue(blind.contains("[effect Dev] minecraft:blindness 200"));
        String watched = GameSession.more("/herobrine_events trigger window_watcher", "wait 10", "render");
        // Now active, the unseen watcher replaces the version text, and the blindness takes away
        // the horror fog.
        assertTrue(watched.contains(WATCHING) && !watched.contains(VERSION));
        assertFalse(watched.contains(HORROR_FOG));
        String later = GameSession.more("wait 10", "render");
        // Ten ticks later the version text is back.
        assertTrue(later.contains(VERSION) && !later.contains(WATCHING));
        // After 200 more ticks the blindness has run out and the horror fog returns.
        assertTrue(GameSession.more("wait 200", "render").contains(HORROR_FOG));
        // With water placed at 0 65 0 the horror fog is dropped again.
        assertFalse(GameSession.more("/setblock 0 65 0 minecraft:water", "wait 1", "render").contains(HORROR_FOG));
    }
}
