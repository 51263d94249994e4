package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NullPresenceTest {
    private static final String REPLY = "<Null> im not the Null from the Broken Script dont get it confused just for that half your health taken.";

    @TempDir
    Path runDir;

    @Test
    void nullJoinsAfterTheFirstDayAndAnswersHisNameByHalvingTheSpeakersHealth() {
        String beforeTheDay = GameSession.play(runDir, "play", "chat hi null", "wait 20", "/time set 23990", "wait 9");
        assertFalse(beforeTheDay.contains("Null joined the game"));
        assertFalse(beforeTheDay.contains(REPLY), "before Null joined, nothing answers");

        String output = GameSession.more("wait 20", "join Alex", "chat hi NULL!", "as Alex null_1 nullify", "wait 1", "quit");
        assertTrue(output.contains("[chat Dev] Null joined the game"));
        assertTrue(output.contains("[tab Dev] + Null"));
        assertTrue(output.contains("[packet -> Alex] player_info_update [Null]"), "a later joiner sees Null in the tab list");
        int spoken = output.indexOf("[chat Dev] <Dev> hi NULL!");
        assertTrue(spoken > 0 && output.indexOf("[chat Dev] " + REPLY) > spoken);
        assertTrue(output.contains("[health Dev] 20.0 -> 10.0"));
        assertTrue(output.contains("[sound minecraft:overworld] minecraft:entity.player.hurt at 0.5 64.0 0.5"));
        assertEquals(1, GameSession.count(output, "[chat Alex] " + REPLY), "null_1 and nullify do not name him");
        assertFalse(output.contains("[health Alex]"));
    }

    @Test
    void theReplyNeverTakesHealthBelowOneAndMentionsInOneTickGetOneReply() {
        String output = GameSession.play(runDir, "play", "/time set 24000", "wait 20",
                "chat null", "chat Null, null", "wait 1", "chat null", "wait 1", "chat null", "wait 1", "chat null", "wait 1",
                "chat null", "wait 1", "chat null", "wait 1", "quit");
        assertEquals(5, GameSession.count(output, "[health Dev]"));
        assertTrue(output.contains("[health Dev] 2.5 -> 1.25"));
        assertTrue(output.contains("[health Dev] 1.25 -> 1.0"));
        assertEquals(6, GameSession.count(output, "[chat Dev] " + REPLY));
        assertEquals(5, GameSession.count(output, "minecraft:entity.player.hurt"), "no hurt sound when nothing was taken");
    }
}
