/*
 * Plays a short scripted session and checks that the mod loads, that a server event works and then
 * fails once nothing is left, and that the console cannot run a command needing a player.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {
    @TempDir
    Path runDir;

    @Test
    void theReadmeSessionLoadsTheModAndRunsItsCommandToItsPrintedResult() {
        // ~2 ~ ~ is relative to Dev at 0.5 64 0.5, so the torch goes in block 2 64 0.
        String output = GameSession.play(runDir,
                "play",
                "/setblock ~2 ~ ~ minecraft:torch",
                "/herobrine_events trigger extinguish_light",
                "/herobrine_events trigger extinguish_light",
                "server herobrine_events trigger footsteps",
                "quit");
        assertTrue(output.contains("Herobrine Horror initialized"));
        assertTrue(output.contains("[block minecraft:overworld 2 64 0] minecraft:torch -> minecraft:air"));
        assertTrue(output.contains("[sound minecraft:overworld] minecraft:block.fire.extinguish at 2.5 64.5 0.5"));
        assertTrue(output.contains("[chat Dev] Triggered extinguish_light for Dev"));
        assertTrue(output.contains("[chat Dev] Could not trigger extinguish_light; no lit torch or campfire was found within 12 blocks."));
        // The console, having no player, cannot be the target of footsteps when no player is
        // named.
        assertTrue(output.contains("[console] A player is required to run this command here"));
        assertFalse(output.contains("Exception"));
    }
}
