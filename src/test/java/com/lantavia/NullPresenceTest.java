/*
 * Checks that Null, a chat presence, stays absent through the first day, then joins and answers
 * Dev's messages that mention "null" in any letter case. Each answered tick halves Dev's health,
 * with a floor of 1, while Alex's mentions go unanswered and his health is untouched.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NullPresenceTest {
    private static final String REPLY = "[chat Alex] <Null> im not the Null from the Broken Script dont get it confused just for that half your health taken.";

    @TempDir
    Path runDir;

    @Test
    void nullJoinsAfterDayOneAndHalvesTheHealthOfWhoeverNamesHim() {
        // Setting the time to 23990 and running 9 ticks stops at 23999, one tick short of the
        // second day, so "chat hi null" must draw neither a join nor a reply.
        String before = GameSession.play(runDir, "play", "chat hi null", "wait 20", "/time set 23990", "wait 9");
        assertFalse(before.contains("Null joined the game") || before.contains("<Null>"), "before Null joined, nothing answers");

        // The first "wait 20" crosses tick 24000, so Null joins. Dev's "chat null" and "chat Null,
        // null" share one tick, so they count as a single reply.
        String output = GameSession.more("wait 20", "join Alex", "chat hi NULL!", "as Alex null_1 nullify", "wait 1",
                "chat null", "chat Null, null", "wait 1", "chat null", "wait 1", "chat null", "wait 1", "chat null", "wait 1", "quit");
        assertTrue(output.contains("[chat Dev] Null joined the game\n[tab Dev] + Null"));
        assertTrue(output.contains("[packet -> Alex] player_info_update [Null]"), "a later joiner sees Null in the tab list");
        assertEquals(5, GameSession.count(output, REPLY), "one reply a tick to Dev's mentions, none to Alex's");
        assertFalse(output.contains("[health Alex]"));
        // The last step shows the floor: halving 1.25 would give 0.625, but health stops at 1.0.
        for (String halved : new String[] {"20.0 -> 10.0", "10.0 -> 5.0", "5.0 -> 2.5", "2.5 -> 1.25", "1.25 -> 1.0"}) {
            assertTrue(output.contains("[health Dev] " + halved));
        }
        assertEquals(5, GameSession.count(output, "] minecraft:entity.player.hurt at 0.5 64.0 0.5"), "the hurt sound with each");
    }
}
