/*
 * Drives whole scripted game sessions through GameSession and checks the client output they log
 * for three behaviours: a shrine's figure appearing and vanishing on a frame schedule, the Null
 * tab entry and its skin, and a nightmare cut short by quitting. Each test builds its command
 * lines, runs them in the temporary run directory and finds marker lines with indexOf so their
 * order can be asserted. A frame is counted by its closing full-screen-fills line. Two tests run a
 * second session in the same directory, so it starts from whatever the first left on disk.
 */
package com.lantavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.GameSession;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientSessionTest {
    @TempDir
    Path runDir;

    /** The lines that build a lit shrine centred on the gold block at x 63 z. */
    private static List<String> shrine(String source, int x, int z) {
        // The source prefix is put unchanged before every command, so the caller picks how they
        // are issued, such as "/" or "server ".
        List<String> lines = new ArrayList<>();
        // A 3 by 3 gold floor at y 63 around the centre; for x 4, z 0 it spans 3 63 -1 to 5 63 1.
        lines.add(source + "fill " + (x - 1) + " 63 " + (z - 1) + " " + (x + 1) + " 63 " + (z + 1) + " minecraft:gold_block");
        // The four offsets put one redstone torch north, west, east and south of the centre at y
        // 64, standing on the gold.
        for (int[] side : new int[][] {{0, -1}, {-1, 0}, {1, 0}, {0, 1}}) {
            lines.add(source + "setblock " + (x + side[0]) + " 64 " + (z + side[1]) + " minecraft:redstone_torch");
        }
        // The centre column gets netherrack at y 64 with fire on top at y 65, after the floor and
        // torches are in place.
        lines.add(source + "setblock " + x + " 64 " + z + " minecraft:netherrack");
        lines.add(source + "setblock " + x + " 65 " + z + " minecraft:fire");
        return lines;
    }

    @Test
    void aShrineActivatedInRangeShowsTheFigureAboveItTwoTicksLaterForTwoTicks() {
        // Alex is sent to x 200 before Dev builds at 4, 0, so the later shrine at 200, 3 sits by
        // Alex and far from Dev.
        List<String> lines = new ArrayList<>(List.of("play", "join Alex", "server tp Alex 200 64 0", "wait 5"));
        lines.addAll(shrine("/", 4, 0));
        // Fourteen one-tick waits, each followed by a render, give one frame per tick, so frames
        // counted between markers measure ticks.
        for (int tick = 0; tick < 14; tick++) {
            lines.add("wait 1");
            lines.add("render");
        }
        // Alex lights one far out of Dev's range.
        lines.addAll(shrine("server ", 200, 3));
        // The closing wait lets the server activate the distant shrine before the session quits.
        lines.addAll(List.of("wait 20", "quit"));
        String out = GameSession.play(runDir, lines.toArray(String[]::new));

        // The three anchors: the activation, the first frame drawing the figure at the block
        // centre 4.5, 0.5, three blocks above the gold at y 63, and the figure's removal after
        // that frame.
        int activated = out.indexOf("Herobrine shrine activated in minecraft:overworld at 4, 63, 0");
        int shown = out.indexOf(" at 4.5 66.0 0.5");
        int gone = out.indexOf("[client-entity-] Herobrine", shown);
        // The figure entity must be added on the client after the activation and before it is
        // first drawn.
        assertTrue(out.lastIndexOf("[client-entity+] Herobrine", shown) > activated);
        String frameEnd = "[render] full-screen fills";
        // Two frames end between activation and the first sighting, and two more while the figure
        // stays.
        assertEquals(2, GameSession.count(out.substring(activated, shown), frameEnd));
        assertEquals(2, GameSession.count(out.substring(shown, gone), frameEnd));
        assertTrue(out.contains("Herobrine shrine activated in minecraft:overworld at 200, 63, 3"));
        // The far shrine is activated on the server, yet Dev's client never draws a figure above
        // it.
        assertFalse(out.contains("at 200.5 66.0 3.5"));
    }

    @Test
    void theNullTabEntryGetsTheNullSkinOncePerNewEntry() {
        // The first session moves the time on and waits; the second reopens the same run
        // directory.
        String first = GameSession.play(runDir, "play", "wait 5", "/time set 23990", "wait 30", "quit");
        String rejoined = GameSession.play(runDir, "play", "wait 5", "quit");
        for (String out : List.of(first, rejoined)) {
            assertTrue(out.contains("[tab Dev] + Null"));
            // Each session adds the Null entry and applies its skin exactly once.
            assertEquals(1, GameSession.count(out, "[tab Dev] Null skin lantavia:textures/entity/null.png"));
            // No missing-texture fallback, and no skin lookup for Dev's own entry.
            assertFalse(out.contains("MISSING") || out.contains("[tab Dev] Dev skin"));
        }
    }

    @Test
    void loggingOutInTheMiddleOfANightmareLeavesNothingOfItForTheNextSession() {
        // Quits eighty ticks into a nightmare chase, while it is still running.
        GameSession.play(runDir, "play", "wait 5", "/herobrine_events trigger nightmare_chase", "wait 80", "quit");
        String next = GameSession.play(runDir, "play", "wait 5", "render", "quit");
        assertFalse(next.contains("lantavia:nightmare_chase_state"));
        assertFalse(next.contains("The nightmare ended"));
        // The default camera with no roll, the overworld fog colour and a normal sky: nothing of
        // the chase's shaking, black fog or hidden sky carries over.
        assertTrue(next.contains("[render] camera yaw 0.0 pitch 0.0 roll 0.00; fog 4.0 to 56.0 SPHERE, colour 0.750 0.850 1.000; sky NORMAL"));
        // The chase's opaque chat background (1.0) is back to 0.5.
        assertTrue(next.contains("[render] chat background opacity 0.5"));
        assertFalse(next.contains("[render] text \"RUN\""));
    }
}
