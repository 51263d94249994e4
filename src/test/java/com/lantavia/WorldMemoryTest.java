package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;
import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldMemoryTest {
    @TempDir
    Path runDir;

    @Test
    void aSurvivedChaseLeavesAGraveAtLowHealthTheFinalEventThreeHoursLaterAndAGreeting() {
        // Null's answers take Dev to 5 health before the chase.
        GameSession.play(runDir, "play", "/time set 24000", "wait 20", "chat null", "wait 1", "chat null", "wait 1",
                "/tp 5 64 5", "/herobrine_events nightmare_chase", "wait 80");
        HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.ESCAPED);
        String escaped = GameSession.more("wait 1");
        assertTrue(escaped.matches("(?s).*\\[block minecraft:overworld (-?\\d+) 64 (-?\\d+)\\] minecraft:air -> minecraft:cobblestone_wall\n"
                + "\\[block minecraft:overworld \\1 65 \\2\\] minecraft:air -> minecraft:oak_sign.*"), "a wall with a sign on it");
        assertTrue(escaped.matches("(?s).*sign front \\[\"\", \"DAY 1\", \"0x[0-9A-F]{8}\", \"\"\\].*"));

        String later = GameSession.more("wait 215990");
        assertFalse(later.contains("i told you"), "not before three hours");
        String finalEvent = GameSession.more("wait 40", "wait 400");
        assertEquals(1, GameSession.count(finalEvent, "[chat Dev] <Herobrine> Dev, i told you. this was always going to happen."));
        assertTrue(finalEvent.contains("[block minecraft:overworld 9 63 5] minecraft:grass_block -> minecraft:air"), "radius 4");
        assertFalse(finalEvent.contains("[block minecraft:overworld 8 63 8]"), "round");
        assertTrue(finalEvent.contains("[block minecraft:overworld 5 51 5] minecraft:stone -> minecraft:air"));
        assertTrue(finalEvent.contains("[block minecraft:overworld 5 50 5] minecraft:air -> minecraft:crying_obsidian"), "15 layers, 64 to 50");
        assertFalse(finalEvent.contains("[block minecraft:overworld 5 49 5]"));
        assertTrue(finalEvent.contains("[effect Dev] minecraft:darkness 100"));
        assertTrue(finalEvent.contains("minecraft:entity.elder_guardian.curse at 5.0 64.0 5.0"));

        String greeted = GameSession.more("quit") + GameSession.play(runDir, "play", "quit");
        assertTrue(greeted.contains("[chat Dev] <Herobrine> Dev... you again?"), "a survivor is greeted at the next login");
    }

    @Test
    void theBroadcastComesOnceAtStageThreeAndTheSleepingDoppelgangerFromStageOneOncePerDay() {
        String stageZero = GameSession.play(runDir, Stream.concat(Stream.of("play"), Stream.of(ShrineActivationTest.SHRINE))
                .toArray(String[]::new)) + GameSession.more("/setblock 2 64 0 minecraft:torch", "sleep", "wait 400", "wake");
        assertFalse(stageZero.contains("doppelganger"), "not before stage 1");

        String stageOne = GameSession.more("wait 12000", "/setblock 2 64 0 minecraft:torch", "sleep", "wait 400", "wake",
                "/setblock 2 64 0 minecraft:torch", "sleep", "wait 400", "wake");
        assertEquals(1, GameSession.count(stageOne, "The doppelganger left evidence near sleeping player Dev"), "then not again for a day");
        int evidence = stageOne.indexOf("The doppelganger left evidence");
        String night = stageOne.substring(stageOne.indexOf("[sleep Dev] true"), evidence);
        assertTrue(night.contains("-> minecraft:air") && night.contains("minecraft:block.fire.extinguish")
                && night.contains("minecraft:air -> minecraft:torch"), "a light put out and a torch placed");

        String stageThree = GameSession.more("wait 24000", "wait 1200", "quit");
        assertEquals(1, GameSession.count(stageThree, "[Server thread/WARN]: Can't keep up! Something is behind. Skipping 0 tick(s)"));
        assertEquals(1, GameSession.count(stageThree, "The Broadcast fired"));
    }
}
