/*
 * Checks two effects that Herobrine's world data remembers. A survived nightmare chase leaves a
 * wall with a signed "DAY 1" marker, starts a crater-making final event three hours later, and
 * gets Dev greeted at the next login. After the shrine activates, the doppelganger acts only once
 * Herobrine has reached stage 1, at most once a day and only while Dev sleeps, and stage 3 brings
 * a single fake lag warning.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldMemoryTest {
    @TempDir
    Path runDir;

    @Test
    void aSurvivalLeavesAGraveTheFinalEventAndAGreeting() {
        // Null's answers take Dev to 5 health before the chase.
        GameSession.play(runDir, "play", "/time set 24000", "wait 20", "chat null", "wait 1", "chat null", "wait 1",
                "/tp 5 64 5", "/herobrine_events nightmare_chase", "wait 80");
        HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.ESCAPED);
        String escaped = GameSession.more("wait 1");
        // The sign's four lines are checked as empty, "DAY 1", eight uppercase hex digits after
        // "0x", and empty; the wall is at y 64 and the sign above it at y 65.
        assertTrue(escaped.matches("(?s).*64 -?\\d+\\] minecraft:air -> minecraft:cobblestone_wall\n.*65 -?\\d+\\] minecraft:air -> "
                + "minecraft:oak_sign.*sign front \\[\"\", \"DAY 1\", \"0x[0-9A-F]{8}\", \"\"\\].*"), "a wall with its sign");

        // This wait stops 10 ticks before the 216000 ticks (three hours) counted from the
        // survival.
        assertFalse(GameSession.more("wait 215990").contains("i told you"), "not before three hours");
        String finalEvent = GameSession.more("wait 40", "wait 400");
        assertEquals(1, GameSession.count(finalEvent, "[chat Dev] <Herobrine> Dev, i told you. this was always going to happen."));
        // A round scar of radius 4 around Dev at 5 64 5, cleared from 64 down to 50, with crying obsidian at its bottom.
        assertTrue(finalEvent.contains("[block minecraft:overworld 9 63 5] minecraft:grass_block -> minecraft:air")
                && !finalEvent.contains("[block minecraft:overworld 8 63 8]") && !finalEvent.contains("[block minecraft:overworld 5 49 5]")
                && finalEvent.contains("[block minecraft:overworld 5 50 5] minecraft:air -> minecraft:crying_obsidian"));
        assertTrue(finalEvent.contains("[effect Dev] minecraft:darkness 100") && finalEvent.contains("elder_guardian.curse at 5.0 64.0 5.0"));

        // Quitting saves the survivor record, and a new session in the same run directory greets
        // Dev.
        String greeted = GameSession.more("quit") + GameSession.play(runDir, "play", "quit");
        assertTrue(greeted.contains("[chat Dev] <Herobrine> Dev... you again?"), "a survivor is greeted at the next login");
    }

    @Test
    void theBroadcastAtStageThreeAndTheDoppelgangerFromStageOne() {
        GameSession.play(runDir, "play");
        // At stage 0, sleeping next to a torch leaves it untouched.
        String stageZero = GameSession.more(ShrineActivationTest.SHRINE) + GameSession.more("/setblock 2 64 0 minecraft:torch", "sleep", "wait 400", "wake");
        assertFalse(stageZero.contains("doppelganger"), "not before stage 1");

        // After 12000 more ticks, Dev sleeps twice beside a fresh torch; only the first sleep
        // draws the doppelganger.
        String stageOne = GameSession.more("wait 12000", "/setblock 2 64 0 minecraft:torch", "sleep", "wait 400", "wake",
                "/setblock 2 64 0 minecraft:torch", "sleep", "wait 400", "wake");
        assertEquals(1, GameSession.count(stageOne, "The doppelganger left evidence near sleeping player Dev"), "then not again for a day");
        // The order matters: Dev is asleep, the torch is removed, the extinguish sound plays, then
        // a torch is placed before the log line.
        assertTrue(stageOne.matches("(?s).*\\[sleep Dev\\] true\n[^\\]]*\\] minecraft:torch -> minecraft:air\n.*fire.extinguish.*"
                + "minecraft:air -> minecraft:torch\n.*The doppelganger left evidence.*"), "a light put out and a torch placed");

        String stageThree = GameSession.more("wait 24000", "wait 1200", "quit");
        assertEquals(1, GameSession.count(stageThree, "[Server thread/WARN]: Can't keep up! Something is behind. Skipping 0 tick(s)"), "once");
    }
}
