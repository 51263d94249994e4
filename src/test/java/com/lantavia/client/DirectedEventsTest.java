/*
 * Checks two sources of scares on the client: the server's director, which fires an event at a set
 * minute, and the client's own scheduler, which only starts once a shrine has made the player
 * active. One session is continued with GameSession.more so time moves in chunks, and footstep,
 * pause and eerie lines from ClientEventsTest's constants are counted in each chunk's output. The
 * second test sends directed events straight from the integrated server's player and looks in the
 * client level for the figure entity.
 */
package com.lantavia.client;

import static com.lantavia.client.ClientEventsTest.EERIE;
import static com.lantavia.client.ClientEventsTest.STEP;
import static com.lantavia.client.ClientEventsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.GameSession;
import com.lantavia.network.HerobrineNetwork;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectedEventsTest {
    @TempDir
    Path runDir;

    /**
     * True when any entity in the client level is a HerobrineRemotePlayer, the class used to draw
     * the figure.
     */
    private static boolean figureShown() {
        return Minecraft.getInstance().level.entityList().stream().anyMatch(HerobrineRemotePlayer.class::isInstance);
    }

    /** Light events of the client's own scheduler: four steps, a silence, or one of its lines. */
    private static int lightEvents(String output) {
        // Footsteps come in fours, so the STEP count is divided by 4 with integer division; each
        // pause line and each EERIE match counts as one event.
        return count(output, STEP) / 4 + count(output, "[sound-manager] pause") + count(EERIE, output);
    }

    @Test
    void theDirectorAndTheClientSchedulerRunEventsWithoutFeedback() {
        GameSession.play(runDir, "play", "wait 5");
        GameSession.more(HudAndFogTest.SHRINE);
        // 3700 ticks at 20 per second passes minute three of the session, which falls at 3600
        // ticks.
        String minuteThree = GameSession.more("wait 3700");
        assertTrue(minuteThree.contains("Triggered directed minute-3 event footsteps for 1 eligible players"));
        assertEquals(4, count(minuteThree, STEP));
        // Active since the shrine: the client's own scheduler fires one light event 4 to 7 minutes in.
        String quiet = GameSession.more("wait 1000");
        // The shrine was lit about 17 ticks in, so this chunk ends 4700 ticks (about 3.9 minutes)
        // after it, short of the 4-minute minimum.
        assertEquals(0, lightEvents(quiet));
        String later = GameSession.more("wait 4000");
        // This chunk ends 8700 ticks (7.25 minutes) after the shrine, past the 7-minute maximum,
        // so exactly one light event has fired.
        assertEquals(1, lightEvents(later));
        // The static burst has its own timer of 4 to 9 minutes.
        assertTrue((quiet + later + GameSession.more("wait 2500")).contains("[sound-manager] play lantavia:static_glitch"));
        // Neither scheduler posts the events' chat feedback.
        assertFalse((minuteThree + quiet + later).contains("[Herobrine Events]"));
        GameSession.more("quit");
    }

    @Test
    void aStrongDirectedEventDuringTheStrongScareCooldownBecomesFootsteps() {
        GameSession.play(runDir, "play", "wait 5");
        // Dev's server-side player, so payloads can be sent without any command.
        ServerPlayer dev = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayerByName("Dev");
        HerobrineNetwork.sendDirectedEvent(dev, "close_sighting");
        // The first close sighting shows the figure at once, with no tick waited.
        assertTrue(figureShown());
        // The close figure lives 160 ticks; the cooldown it started lasts 3 to 6 minutes.
        String steps = GameSession.more("wait 170");
        assertEquals(0, count(steps, STEP));
        assertFalse(figureShown());
        // A second close sighting during that cooldown draws no figure and plays four footsteps
        // within 22 ticks instead.
        HerobrineNetwork.sendDirectedEvent(dev, "close_sighting");
        steps = GameSession.more("wait 22");
        assertFalse(figureShown());
        assertEquals(4, count(steps, STEP));
        assertFalse(steps.contains("[Herobrine Events]"));
        GameSession.more("quit");
    }
}
