/*
 * Triggers client-side horror events with /herobrine_events and reads the session log for their
 * sounds, chat feedback, spawned figures, render output and sound-manager calls. The helpers count
 * literal or pattern matches, build the feedback line, parse the last figure spawn, measure its
 * distance from the spawn point 0.5 64 0.5, and build a teleport that turns Dev toward a figure.
 * Each test starts one play session in its own run directory and continues it with
 * GameSession.more, so the steps within a test depend on the ones before: a figure must vanish or
 * an event end before the next is checked. The events covered include sound and message scares,
 * figure placements and their vanishing rules, and events that arm while a screen is open and
 * expire later.
 */
package com.lantavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.GameSession;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientEventsTest {
    static final String STEP = "play minecraft:block.stone.step";
    /** One of the client's five eerie lines, as the chat shows it. */
    static final Pattern EERIE = Pattern.compile("\\[chat Dev] (Dev\\.\\.\\. turn around\\.|I know where you sleep, Dev\\.|Dev was never alone\\."
            + "|you shouldn't have come back, Dev\\.|Dev, i left something for you\\.)\\n");

    @TempDir
    Path runDir;

    /**
     * Quoting the text makes brackets and dots match literally, not as regex syntax.
     */
    static int count(String output, String text) {
        return count(Pattern.compile(Pattern.quote(text)), output);
    }

    /**
     * Counts non-overlapping matches across the whole output.
     */
    static int count(Pattern pattern, String output) {
        return (int) pattern.matcher(output).results().count();
    }

    static String feedback(String result) {
        return "[chat Dev] [Herobrine Events] " + result;
    }

    /**
     * Reads the first "other fills" count in a render dump and fails the test if none is printed.
     */
    static int otherFills(String render) {
        Matcher matcher = Pattern.compile("other fills (\\d+)").matcher(render);
        assertTrue(matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    @Test
    void soundAndMessageEventsPlayTheirCourseWithFeedback() {
        // The player stands at 0.5 64 0.5 facing +Z: "behind" is toward -Z.
        String steps = GameSession.play(runDir, "play", "wait 5", "/herobrine_events trigger footsteps", "wait 1");
        assertTrue(steps.contains(feedback("Triggered client event: footsteps")));
        // The first step sounds on the trigger tick, the second within the next 20 ticks, and the
        // third one tick after that.
        assertEquals(1, count(steps, STEP));
        steps = GameSession.more("wait 20");
        assertEquals(2, count(steps, STEP));
        steps += GameSession.more("wait 1");
        // All three steps come from 3 blocks behind Dev (z -2.5) and 0.6 to one side or the other
        // of x 0.5.
        assertEquals(3, count(steps, STEP + " at -0.1 64.0 -2.5") + count(steps, STEP + " at 1.1 64.0 -2.5"));

        // The silence pauses the sound manager for exactly 80 ticks: it is still paused at tick 79
        // and resumes at tick 80.
        String silence = GameSession.more("/herobrine_events trigger ambient_silence", "wait 79");
        assertTrue(silence.contains("[sound-manager] pause") && !silence.contains("resume"));
        assertTrue(GameSession.more("wait 1").contains("[sound-manager] resume"));
        // With the inventory open, the silence is refused; the "server" prefix issues the command
        // from the server, aimed at Dev.
        String refused = GameSession.more("key inventory", "server herobrine_events trigger ambient_silence Dev", "key inventory");
        assertTrue(refused.contains(feedback("Could not trigger ambient_silence while a screen is open or another silence event is active.")));
        // Cave silence first plays the cave ambience at Dev and pauses the sound manager only on
        // the 18th tick.
        String cave = GameSession.more("/herobrine_events trigger cave_silence", "wait 17");
        assertTrue(cave.contains("play minecraft:ambient.cave at 0.5 64.0 0.5") && !cave.contains("pause"));
        assertTrue(GameSession.more("wait 1").contains("[sound-manager] pause"));
        // Waiting lets the cave silence run out before the next event.
        GameSession.more("wait 80");

        String message = GameSession.more("/herobrine_events trigger client_message");
        assertEquals(1, count(EERIE, message));

        // Over these 239 ticks, the false chase holds the beta menu music, blocks static_burst,
        // and plays 29 steps 3.5 blocks behind Dev and 11 heartbeats on him.
        String chase = GameSession.more("/herobrine_events trigger false_chase", "/herobrine_events trigger static_burst", "wait 239");
        assertTrue(chase.contains("play lantavia:music.beta_menu") && !chase.contains("stop lantavia:music.beta_menu"));
        assertTrue(chase.contains(feedback("Could not trigger static_burst while another major scare is active.")));
        assertEquals(29, count(chase, STEP + " at 0.5 64.0 -3.0"));
        assertEquals(11, count(chase, "play minecraft:entity.warden.heartbeat at 0.5 64.0 0.5"));
        // The music stops on the 240th tick.
        assertTrue(GameSession.more("wait 1").contains("stop lantavia:music.beta_menu"));

        String burst = GameSession.more("/herobrine_events trigger static_burst", "wait 13", "render");
        // While the static burst runs, a render holds at least 40 extra fills; one tick later the
        // sound has stopped and the count falls below 40.
        assertTrue(burst.contains("play lantavia:static_glitch") && otherFills(burst) >= 40);
        burst = GameSession.more("wait 1", "render");
        assertTrue(burst.contains("stop lantavia:static_glitch") && otherFills(burst) < 40);
    }

    /** The position of the figure last spawned in this output, or null. */
    static double[] figure(String output) {
        // Only figures logged with a negative entity id are matched.
        Matcher matcher = Pattern.compile("\\[client-entity\\+] Herobrine #-\\d+ at (\\S+) (\\S+) (\\S+)").matcher(output);
        double[] position = null;
        // Each later match overwrites the earlier one, so the last spawn wins.
        while (matcher.find()) {
            position = new double[] {Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)),
                    Double.parseDouble(matcher.group(3))};
        }
        return position;
    }

    static double distance(double[] position) {
        // Straight-line distance from the spawn point 0.5 64 0.5, where the tests keep Dev
        // standing.
        return Math.sqrt(Math.pow(position[0] - 0.5, 2) + Math.pow(position[1] - 64.0, 2) + Math.pow(position[2] - 0.5, 2));
    }

    @Test
    void figureEventsPlaceHerobrineWhereTheirRulesSayOrTellWhyNot() {
        // The bare spawn has no tree, window, tunnel or animal, so each of the four placement
        // rules refuses with its own reason.
        String none = GameSession.play(runDir, "play", "wait 5", "/herobrine_events trigger tree_watcher",
                "/herobrine_events trigger window_watcher", "/herobrine_events trigger tunnel_watcher",
                "/herobrine_events trigger frozen_animals");
        assertTrue(none.contains(feedback("Could not trigger tree_watcher; no safe visible position was available nearby.")));
        assertTrue(none.contains(feedback("Could not trigger window_watcher; stand inside near a glass window with clear ground outside.")));
        assertTrue(none.contains(feedback("Could not trigger tunnel_watcher; stand near one end of a straight enclosed tunnel at least 10 blocks long.")));
        assertTrue(none.contains(feedback("Could not trigger frozen_animals; at least one animal and a valid Herobrine position are needed nearby.")));

        double[] ahead = figure(GameSession.more("/herobrine_events trigger random_sighting"));
        // The random sighting stands ahead of Dev (z above 0.5), level with him, between 10 and 32
        // blocks away.
        assertTrue(ahead[2] > 0.5 && ahead[1] == 64.0 && distance(ahead) >= 10.0 && distance(ahead) <= 32.0);
        String sighting = GameSession.more("/herobrine_events trigger footsteps_sighting", "wait 1");
        assertTrue(sighting.contains(feedback("Triggered client event: footsteps_sighting")) && sighting.contains(STEP));
        double[] close = figure(GameSession.more("/herobrine_events trigger close_sighting"));
        // The close sighting stands 3 to 6 blocks behind Dev and no more than 7 blocks from him.
        assertTrue(close[2] <= -2.5 && close[2] >= -5.5 && distance(close) <= 7.0);
        double[] behind = figure(GameSession.more("/herobrine_events trigger behind_you"));
        assertTrue(behind[2] < 0.5);
        // The behind_you figure lasts three ticks: it is still there after two and gone after the
        // third.
        assertFalse(GameSession.more("wait 2").contains("[client-entity-]"));
        assertTrue(GameSession.more("wait 1").contains("[client-entity-]"));

        double[] tree = figure(GameSession.more("/setblock 2 64 15 minecraft:oak_log", "/herobrine_events trigger tree_watcher"));
        // The tree watcher stands within 4 blocks, in x and in z, of the log placed at 2 64 15.
        assertTrue(Math.abs(Math.floor(tree[0]) - 2) <= 4 && Math.abs(Math.floor(tree[2]) - 15) <= 4);
        double[] window = figure(GameSession.more("/setblock 3 65 0 minecraft:glass", "/herobrine_events trigger window_watcher"));
        // With glass at 3 65 0, the window watcher stands one block past it, outside, at 4.5 64
        // 0.5.
        assertTrue(window[0] == 4.5 && window[1] == 64.0 && window[2] == 0.5);

        // The cow's client copy stays where it stood while the figure stands (20 ticks), then follows the server's.
        String frozen = GameSession.more("/summon minecraft:cow 2.5 64 5.5", "wait 1", "/herobrine_events trigger frozen_animals",
                "/tp @e[type=minecraft:cow] 2.5 64 8.5", "wait 19", "render");
        assertTrue(frozen.contains(feedback("Triggered client event: frozen_animals")));
        // The cow has been moved to z 8.5 on the server, but its client copy still shows z 5.5
        // after 19 ticks.
        assertEquals(1, count(Pattern.compile("entity minecraft:cow #\\d+ at 2.5 64.0 5.5"), frozen));
        // Two ticks later the 20-tick freeze has ended and the client shows the server's position.
        assertEquals(1, count(Pattern.compile("entity minecraft:cow #\\d+ at 2.5 64.0 8.5"), GameSession.more("wait 2", "render")));

        // A roofed tunnel south of the player, walled on both sides: 9 blocks are too short, 10 will do.
        String tunnel = GameSession.more("/fill -1 64 2 -1 65 9 minecraft:stone", "/fill 1 64 2 1 65 9 minecraft:stone",
                "/fill 0 66 2 0 66 9 minecraft:stone", "/herobrine_events trigger tunnel_watcher",
                "/fill -1 64 10 1 66 10 minecraft:stone", "/fill 0 64 10 0 65 10 minecraft:air", "/herobrine_events trigger tunnel_watcher");
        assertEquals(1, count(tunnel, "Could not trigger tunnel_watcher"));
        // The figure's spawn, at the far end of the tunnel (0.5 64 10.5), is logged just before
        // the feedback line.
        assertTrue(tunnel.contains("at 0.5 64.0 10.5\n" + feedback("Triggered client event: tunnel_watcher")));

        // Dev stands in a two-block air pocket at y 10, so none of the three sightings finds a
        // visible spot.
        String buried = GameSession.more("/fill 0 10 0 0 11 0 minecraft:air", "/tp Dev 0.5 10 0.5", "wait 1",
                "/herobrine_events trigger random_sighting", "/herobrine_events trigger close_sighting", "/herobrine_events trigger behind_you");
        assertEquals(3, count(buried, "; no safe visible position was available nearby."));
    }

    @Test
    void eclipseAndGlimpseWaitForTheirMomentAndExpire() {
        String eclipse = GameSession.play(runDir, "play", "wait 5", "/herobrine_events trigger eclipse", "wait 1", "render");
        // The eclipse pulls the fog's far edge in to 20; after 160 ticks it is back at 56.
        assertTrue(eclipse.contains(feedback("Triggered client event: eclipse")) && eclipse.contains("fog 4.0 to 20.0 SPHERE"));
        assertTrue(GameSession.more("wait 159", "render").contains("fog 4.0 to 56.0 SPHERE"));
        // With the inventory open, the eclipse is only armed and the fog stays at 56 until the
        // screen closes.
        String armed = GameSession.more("key inventory", "server herobrine_events trigger eclipse Dev", "wait 5", "render");
        assertTrue(armed.contains(feedback("Armed client event: eclipse; it will begin when gameplay is visible.")));
        assertTrue(armed.contains("fog 4.0 to 56.0") && GameSession.more("key inventory", "wait 1", "render").contains("fog 4.0 to 20.0"));
        // Armed behind an open screen for 600 ticks, the eclipse gives up with an expiry message.
        String expired = GameSession.more("wait 160", "key inventory", "server herobrine_events trigger eclipse Dev", "wait 600");
        assertTrue(expired.contains(feedback("eclipse expired before gameplay became visible.")));

        // The inventory key toggles the screen. The glimpse arms, and the next container opening
        // shows Herobrine's texture on two consecutive renders.
        String glimpse = GameSession.more("key inventory", "/herobrine_events trigger inventory_glimpse", "wait 20", "key inventory",
                "wait 1", "render", "wait 1", "render");
        assertTrue(glimpse.contains(feedback("Armed client event: inventory_glimpse; open a container within 30 seconds.")));
        assertEquals(2, count(glimpse, "blit lantavia:textures/entity/herobrine.png"));
        assertFalse(GameSession.more("wait 1", "render").contains("herobrine.png"));
        // The 30-second window is 600 ticks: there is no expiry after 599, and the expiry message
        // comes on tick 600.
        String lapsed = GameSession.more("key inventory", "/herobrine_events trigger inventory_glimpse", "wait 599");
        assertFalse(lapsed.contains("expired"));
        assertTrue(GameSession.more("wait 1").contains(feedback("inventory_glimpse expired; no container was opened.")));
    }

    /** Turns the player at spawn to look straight at a figure's position. */
    static String face(double[] position) {
        // The yaw is atan2(-dx, dz) in degrees, using the game's convention of yaw 0 facing +Z and
        // 90 facing -X. A figure at 4.5 64 0.5 gives atan2(-4, 0) = -90, which faces +X.
        return "/tp Dev 0.5 64 0.5 " + Math.toDegrees(Math.atan2(-(position[0] - 0.5), position[2] - 0.5)) + " 0";
    }

    @Test
    void figuresVanishByGazeApproachOrLifetimeAndNeverShowANameTag() {
        // Alex stands in view so that the render shows a real name tag to compare against the
        // figure, which has none.
        String watcher = GameSession.play(runDir, "play", "wait 5", "join Alex", "/tp Alex 0.5 64 5.5",
                "/setblock 3 65 0 minecraft:glass", "/herobrine_events trigger window_watcher", "wait 1", "render");
        assertTrue(watcher.contains("[render] name tag \"Alex\"") && watcher.contains("[render] entity Herobrine"));
        assertFalse(watcher.contains("name tag \"Herobrine\""));
        // Gazing at the window watcher removes it only after 10 ticks: it is still there at 9 and
        // gone at 10.
        assertFalse(GameSession.more(face(figure(watcher)), "wait 9").contains("[client-entity-] Herobrine"));
        assertTrue(GameSession.more("wait 1").contains("[client-entity-] Herobrine"));

        double[] close = figure(GameSession.more("/tp Dev 0.5 64 0.5 0 0", "wait 1", "/herobrine_events trigger close_sighting"));
        // The close sighting goes after a single tick of being looked at.
        assertTrue(GameSession.more(face(close), "wait 1").contains("[client-entity-] Herobrine"));

        // Looked at down its tunnel the tunnel watcher stays; it goes when walked up to within 6 blocks.
        String tunnel = GameSession.more("/tp Dev 0.5 64 0.5 0 0", "/fill -1 64 2 -1 65 12 minecraft:stone",
                "/fill 1 64 2 1 65 12 minecraft:stone", "/fill 0 66 2 0 66 12 minecraft:stone",
                "/herobrine_events trigger tunnel_watcher", "wait 20", "/tp Dev 0.5 64 6.4", "wait 1");
        assertTrue(tunnel.contains("Triggered client event: tunnel_watcher") && !tunnel.contains("[client-entity-] Herobrine"));
        // The 0.2-block step from z 6.4 to 6.6 is what brings Dev within the 6-block range.
        assertTrue(GameSession.more("/tp Dev 0.5 64 6.6", "wait 1").contains("[client-entity-] Herobrine"));

        String sighting = GameSession.more("/tp Dev 0.5 64 0.5 0 0", "wait 1", "/herobrine_events trigger random_sighting",
                "/tp Dev 0.5 64 0.5 180 0", "wait 599");
        // With Dev turned away (yaw 180), the random sighting lives out its 600-tick lifetime,
        // disappearing on the 600th tick.
        assertTrue(sighting.contains("Triggered client event: random_sighting") && !sighting.contains("[client-entity-] Herobrine"));
        assertTrue(GameSession.more("wait 1").contains("[client-entity-] Herobrine"));
    }
}
