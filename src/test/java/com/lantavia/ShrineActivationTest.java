/*
 * Checks shrine activation: the gold base, netherrack, fire and four redstone torches must all be
 * present, and the activation happens once. Every player gets the announcement, blindness and a
 * lightning bolt, but only players near the shrine get the shrine_activated packet. SHRINE is also
 * used by the scheduler, persistence and world-memory tests to activate Herobrine.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShrineActivationTest {
    /** A shrine centred on 4 63 0, a few blocks east of the spawn at 0 64 0, its south torch last; then the next scan. */
    static final String[] SHRINE = {
            "/fill 3 63 -1 5 63 1 minecraft:gold_block", "/setblock 4 64 0 minecraft:netherrack", "/setblock 4 65 0 minecraft:fire",
            "/setblock 4 64 -1 minecraft:redstone_torch", "/setblock 3 64 0 minecraft:redstone_torch",
            "/setblock 5 64 0 minecraft:redstone_torch", "/setblock 4 64 1 minecraft:redstone_torch", "wait 10"};

    @TempDir
    Path runDir;

    @Test
    void aCompleteShrineActivatesOnceAndNearPlayersGetItsVisuals() {
        // Bob is placed at x 100, which is 96 blocks from the shrine centre at x 4.
        GameSession.play(runDir, "play", "join Alex", "join Bob", "server tp Bob 100 64 0");
        // The first six commands build everything except the south torch; the trailing scan wait
        // is dropped too.
        String output = GameSession.more(Arrays.copyOf(SHRINE, 6)) + GameSession.more("wait 40");
        assertFalse(output.contains("spawned in this"), "a shrine missing a torch never activates");
        // SHRINE[6] adds the missing south torch; leaving through the pause menu ends the LAN
        // session.
        output = GameSession.more(SHRINE[6], "wait 40", "key escape", "click Save and Quit to Title");

        // Others joined a world opened to LAN: a server for the wording.
        assertEquals(3, GameSession.count(output, "He who shall not be named spawned in this server"), "once, to each of the three players");
        assertEquals(3, GameSession.count(output, "] minecraft:blindness 200"));
        assertEquals(3, GameSession.count(output, "[entity+ minecraft:overworld] minecraft:lightning_bolt"));
        assertTrue(output.contains("[packet -> Alex] lantavia:shrine_activated {shrineDimension=minecraft:overworld, shrineCenter=BlockPos{x=4, y=63, z=0}"));
        assertTrue(output.contains("[packet -> Bob] lantavia:active {active=true"));
        assertFalse(output.contains("[packet -> Bob] lantavia:shrine_activated"), "Bob is 96 blocks away");
        assertTrue(output.contains("Herobrine shrine activated in minecraft:overworld at 4, 63, 0"));

        // A fresh world that is not opened to LAN, with only Dev in it, so the wording becomes
        // "world".
        GameSession.more("play alone", "wait 5");
        output = GameSession.more(SHRINE) + GameSession.more("quit");
        assertEquals(1, GameSession.count(output, "He who shall not be named spawned in this world"), "alone, a world");
    }
}
