/*
 * Runs the nightmare chase end to end and checks how it finishes: caught, with a confirmed save,
 * the error screen and the game closing; caught, with a save that fails or never gets an answer;
 * and ended without a catch by surviving, leaving the dimension or dying. Tests give GameSession
 * long scripts and then search the combined output for markers in order, using the chase-state
 * payload lines with action 0, 1 and 2 as anchors. stallServer posts client tick events and
 * renders directly, so the client runs on while the integrated server does not tick.
 */
package com.lantavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.GameSession;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NightmareChaseTest {
    private static final String TRIGGER = "/herobrine_events trigger nightmare_chase";

    @TempDir
    Path runDir;

    @Test
    void aCaughtPlayerRunsTheWholeNightmareAndTheGameClosesOnTheErrorScreenOnceTheSaveIsConfirmed() {
        // Dev holds a torch from slot 2, triggers the chase, and 73 ticks later steps 20 blocks
        // back and builds a stone wall 5 wide and 2 high, five blocks ahead, for Herobrine to
        // break through.
        List<String> lines = new ArrayList<>(List.of("play", "wait 5", "/give Dev minecraft:torch", "key 2", TRIGGER,
                "wait 3", "render", "wait 70", "render", "/tp ~ ~ ~-20",
                "/fill ~-2 ~ ~5 ~2 ~1 ~5 minecraft:stone", "wait 1190"));
        // 300 ticks, each with its own frame, so face frames near the catch can be counted one per
        // tick.
        for (int tick = 0; tick < 300; tick++) {
            lines.add("wait 1");
            lines.add("render");
        }
        String out = GameSession.play(runDir, lines.toArray(String[]::new));

        assertTrue(out.contains("[render] text \"you fell asleep\""));
        // The action 0 report goes out before the player is moved into the nightmare dimension.
        int reported = out.indexOf("lantavia:nightmare_chase_state {action=0}");
        int entered = out.indexOf("-> lantavia:nightmare ");
        assertTrue(reported > 0 && reported < entered);
        // HerobrineDimensionEffects, registered on the mod bus: no sky, and black fog where the mod's own fog colour rests.
        assertTrue(out.substring(entered).contains("sky NONE"));
        // Black fog under no sky.
        assertTrue(out.contains("colour 0.000 0.000 0.000; sky NONE"));
        // The light levels are checked so both the waiting figure's light and the held torch's
        // light are placed.
        assertTrue(out.contains("-> minecraft:light[level=11]"), "the waiting figure's light");
        assertTrue(out.contains("-> minecraft:light[level=14]"), "the held torch at the player's eyes");
        assertTrue(out.contains("chat background opacity 1.0"));
        // The wall the player built between them is broken where Herobrine runs through, then put back once he is caught.
        Matcher breach = Pattern.compile("\\[client-block (lantavia:nightmare \\S+ 66 \\S+)] minecraft:stone -> minecraft:air").matcher(out);
        assertTrue(breach.find());
        // The same position turns back to stone somewhere later in the output.
        assertTrue(out.indexOf("[client-block " + breach.group(1) + "] minecraft:air -> minecraft:stone", breach.end()) > 0);
        assertTrue(out.contains("[chat Dev] <Herobrine> RUN"));
        assertEquals(10, GameSession.count(out, "minecraft:ui.button.click"));
        assertTrue(out.contains("[chat Dev] <Herobrine> SURVIVE!"));
        assertTrue(Pattern.compile("roll (?!0\\.00)").matcher(out).find(), "the camera shakes");
        assertTrue(GameSession.count(out, "minecraft:entity.warden.heartbeat") >= 2);
        // The jumpscare sound starts at its tick 8: nine frames of the face come first.
        assertEquals(9, GameSession.count(out.substring(0, out.indexOf("play lantavia:jumpscare")), "text \"you cannot escape me\""));

        int caught = out.indexOf("lantavia:nightmare_chase_state {action=2}");
        int saved = out.indexOf("[save] world saved", caught);
        int errorScreen = out.indexOf("[screen] com.lantavia.client.HerobrineErrorScreen");
        // The catch is reported, the world is saved and only then is the error screen opened.
        assertTrue(caught > 0 && caught < saved && saved < errorScreen);
        // The last frame drawn before the game closed is the error screen, still saving.
        String lastFrame = String.join("\n", Minecraft.getInstance().lastFrame().lines());
        assertTrue(lastFrame.contains("text \"herobrine.err\"") && lastFrame.contains("button \"Saving...\" (inactive)"));
        // Nothing is logged after the game closes.
        assertTrue(out.trim().endsWith("[host] game closed"));
    }

    /** The client ticks on, and draws, while the integrated server does not: nothing answers the caught report. */
    private static void stallServer(int clientTicks) {
        // Only the client's tick event is posted; the server gets no tick and cannot answer.
        for (int tick = 0; tick < clientTicks; tick++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        // Draws one frame after the stalled ticks so their effect shows in the output.
        Minecraft.getInstance().render();
    }

    @Test
    void aSaveThatFailsOrTimesOutLeavesTheGameOpenWithItsMessage() throws IOException {
        // A world whose level.dat cannot be written: the server returns the player but reports the save failed.
        Files.createDirectories(runDir.resolve("failing/saves/world/level.dat"));
        String failed = GameSession.play(runDir.resolve("failing"), "play", "wait 5", TRIGGER, "wait 70", "/tp ~ ~ ~10",
                "wait 1400", "render", "quit");
        // The failure is told in chat after the save reports it failed.
        int message = failed.indexOf("[chat Dev] Minecraft was left open because the world save could not be confirmed.");
        int saveFailed = failed.indexOf("[save] failed");
        assertTrue(saveFailed > 0 && saveFailed < message);
        // The version text drawn after the message shows the blackout has ended.
        assertTrue(failed.lastIndexOf("text \"Minecraft Alpha v0.1.16_02\"") > message, "the blackout is over");
        assertFalse(failed.contains("HerobrineErrorScreen"));

        // Caught beside the waiting figure; the server then answers nothing for two minutes of client ticks.
        String late = GameSession.play(runDir.resolve("late"), "play", "wait 5", TRIGGER, "wait 70", "/tp ~ ~ ~10", "wait 1295");
        stallServer(100);
        late += GameSession.more("render");
        // 2400 client ticks are two minutes at 20 per second, the wait after which the save counts
        // as timed out.
        stallServer(2400);
        late += GameSession.more("render", "wait 2", "render", "quit");
        int timedOut = late.indexOf("[render] text \"Minecraft was left open because the world save timed out.\"");
        int blackout = late.indexOf("[render] text \"herobrine.err\"");
        // The blackout is drawn first and the timeout message after it.
        assertTrue(blackout > 0 && blackout < timedOut);
        // The save the server finally confirms no longer closes the game.
        assertTrue(late.indexOf("Ignored a nightmare save response without a pending shutdown") > timedOut);
        assertFalse(late.contains("HerobrineErrorScreen"));
    }

    @Test
    void aChaseEndsWithoutACatchWhenSurvivedWhenItsDimensionIsLeftAndOnDeath() {
        // Three chases in turn: one survived by running 3000 blocks away and waiting, one left by
        // teleporting to Alex, one ended by /kill.
        String out = GameSession.play(runDir, "play", "join Alex", "wait 5", TRIGGER, "wait 1000", "/tp ~ ~ ~-3000",
                "wait 920", "render", "wait 80", TRIGGER, "wait 100", "/tp Alex", "wait 5", TRIGGER, "wait 100", "/kill",
                "wait 30", "render", "quit");
        int survived = out.indexOf("[chat Dev] you woken up. but something felt wierd...");
        int reported = out.indexOf("lantavia:nightmare_chase_state {action=1}");
        assertTrue(reported > 0 && reported < survived);
        // The survival text, fading, is drawn after the chat message.
        assertTrue(out.indexOf("[render] text \"you woken up. but something felt wierd...\" at 304 240") > survived, "the fade");
        // Leaving the dimension gives exactly one message.
        assertEquals(1, GameSession.count(out, "[chat Dev] The nightmare ended because its dimension was left unexpectedly."));
        int died = out.indexOf("Cleared the client nightmare sequence after player death");
        // After the death nothing of the chase, such as the RUN text, is drawn.
        assertTrue(died > 0 && !out.substring(died).contains("text \"RUN\""));
    }
}
