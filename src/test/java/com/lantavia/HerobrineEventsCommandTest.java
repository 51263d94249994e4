/*
 * Drives whole launcher sessions through GameSession.play and checks the printed transcript for
 * the /herobrine_events command: its listing, client events sent as packets, and each server
 * event's block, sound, effect and chat lines. Feedback tags show that lines starting with a slash
 * run as Dev, the local player at 0.5 64 0.5, lines starting with server run from the console, and
 * lines starting with as Alex run as the joined player Alex. The helpers at the end slice the
 * transcript: printedBy cuts out one event's lines, blocks turns their block-change lines into
 * positions, and between measures horizontal distance from block 0 64 0.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /herobrine_events: the list, client events and each server event triggered by name, as typed in the launcher. */
class HerobrineEventsCommandTest {
    /**
     * Groups 1 to 3 are the overworld x, y and z, group 4 the old state and group 5 the new one;
     * "[block minecraft:overworld 2 64 0] minecraft:torch -> minecraft:air" gives 2, 64, 0, torch
     * and air. States carry their properties in brackets without spaces, so \S+ takes the whole
     * state.
     */
    private static final Pattern BLOCK = Pattern.compile("\\[block minecraft:overworld (-?\\d+) (-?\\d+) (-?\\d+)] (\\S+) -> (\\S+)");

    static {
        // The random scheduler reports the event type it ran only at debug level.
        System.setProperty("org.slf4j.simpleLogger.log.lantavia", "debug");
    }

    /**
     * An instance field, so JUnit makes a fresh run directory for each test and no world carries
     * over between them.
     */
    @TempDir
    Path runDir;

    /**
     * Targets come from the command's player argument or, without one, from the source; the source
     * hears "Requested ..." only when the target is someone else.
     */
    @Test
    void theListAndClientEventsReachTheirTargetsWithFeedbackOnlyForAnotherSource() throws CommandSyntaxException {
        // The session ends without quit, so the world stays loaded for the dispatcher calls
        // further down.
        String output = GameSession.play(runDir, "play", "wait 5", "join Alex",
                "/herobrine_events",
                "server herobrine_events list",
                "as Alex /herobrine_events list",
                "/herobrine_events trigger footsteps Alex",
                "/herobrine_events static_burst",
                "server herobrine_events close_sighting Dev",
                "/herobrine_events trigger no_such_event");
        // Dev's bare command and the console's list must each produce the heading, both event
        // lists and the usage line.
        for (String source : new String[] {"chat Dev", "console"}) {
            assertTrue(output.contains("[" + source + "] Herobrine Horror events\n[" + source + "] Client illusions: random_sighting, "));
            assertTrue(output.contains("[" + source + "] Server events: server_message, change_block, "));
            assertTrue(output.contains("[" + source + "] Usage: /herobrine_events trigger <event> [player]"));
        }
        // Alex's list goes no further than the parser error, so no listing reaches his chat.
        assertTrue(output.contains("[chat Alex] Unknown or incomplete command, see below for error"));
        assertFalse(output.contains("[chat Alex] Herobrine Horror events"));

        // The packet to Alex and the Requested line to Dev must be adjacent, in that order.
        assertTrue(output.contains("[packet -> Alex] lantavia:trigger_horror_event {eventName=footsteps, showFeedback=true}\n"
                + "[chat Dev] Requested footsteps for Alex"));
        // Dev's own client gets the event and answers it; the server says nothing to Dev about it.
        assertTrue(output.contains("[chat Dev] [Herobrine Events] Triggered client event: static_burst"));
        assertFalse(output.contains("Requested static_burst"));
        // From the console Dev is another player, so the console gets the Requested line while
        // Dev's client still echoes the event.
        assertTrue(output.contains("[console] Requested close_sighting for Dev"));
        assertTrue(output.contains("[chat Dev] [Herobrine Events] Triggered client event: close_sighting"));
        assertTrue(output.contains("[chat Dev] Unknown event 'no_such_event'. Run /herobrine_events list."));

        // Runs the command through the server's dispatcher to read its integer result, which the
        // transcript does not show.
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        var dispatcher = server.getCommands().getDispatcher();
        // Unknown names and an event that cannot run here (no villager was summoned) both return
        // 0; a server event that runs returns 1.
        assertEquals(0, dispatcher.execute("herobrine_events no_such_event Dev", server.createCommandSourceStack()));
        assertEquals(0, dispatcher.execute("herobrine_events villager_stare Dev", server.createCommandSourceStack()));
        assertEquals(1, dispatcher.execute("herobrine_events darkness_pulse Dev", server.createCommandSourceStack()));
        // Closes the world that the unterminated session left loaded.
        Minecraft.getInstance().leaveWorld();
    }

    /**
     * Each event runs once, and printedBy takes its output from just before its own Triggered
     * line.
     */
    @Test
    void eachServerEventDoesItsWorkOnFlatGround() {
        // The oak-leaf strip from x -20 to -12 is the only foliage near Dev, so tree_fire must
        // pick it; the cow gives mob_control a friendly mob.
        String output = GameSession.play(runDir, "play", "wait 5", "join Alex",
                "/fill -20 64 -20 -12 64 20 minecraft:oak_leaves",
                "/summon minecraft:cow 6 64 0",
                "/herobrine_events server_message",
                "/herobrine_events change_block",
                "/herobrine_events place_torch",
                "/herobrine_events tree_fire",
                "/herobrine_events two_by_two_tunnel",
                "/herobrine_events sign_message",
                "/herobrine_events darkness_pulse",
                "/herobrine_events distant_pillar",
                "/herobrine_events giant_pit",
                "/herobrine_events mob_control",
                "/herobrine_events mob_control",
                "quit");
        // Dev stands at 0.5 64 0.5: block 0 64 0 is the origin of every search.
        for (String player : new String[] {"Dev", "Alex"}) {
            assertTrue(output.contains("[chat " + player + "] [Server thread/WARN]: Player data for Dev exists twice. One copy is watching."));
        }

        // An empty prefix matches every new state, so this counts all block changes change_block
        // printed.
        List<int[]> changed = blocks(printedBy(output, "change_block"), "");
        assertEquals(1, changed.size());
        assertTrue(printedBy(output, "change_block").matches("(?s).*(stone -> minecraft:cobblestone|(dirt|grass_block) -> minecraft:coarse_dirt).*"));
        // The bounds are checked per axis: up to 12 away in x and z and up to 6 above or below y
        // 64.
        assertTrue(Math.abs(changed.get(0)[0]) <= 12 && Math.abs(changed.get(0)[1] - 64) <= 6 && Math.abs(changed.get(0)[2]) <= 12);

        // Exactly one torch, placed 6 to 16 blocks horizontally from Dev's block.
        int[] torch = single(blocks(printedBy(output, "place_torch"), "minecraft:torch"));
        assertTrue(between(torch, 6, 16));

        int[] fire = single(blocks(printedBy(output, "tree_fire"), "minecraft:fire"));
        // y 65 is one above the leaves at y 64, and x between -20 and -12 keeps the fire on the
        // strip.
        assertTrue(between(fire, 10, 28) && fire[1] == 65 && fire[0] >= -20 && fire[0] <= -12, "on top of the leaves");

        List<int[]> tunnel = blocks(printedBy(output, "two_by_two_tunnel"), "minecraft:air");
        // The tunnel clears 32 blocks, all from y 56 to 62 and 14 to 30 blocks out.
        assertEquals(32, tunnel.size());
        assertTrue(tunnel.stream().allMatch(pos -> pos[1] >= 56 && pos[1] <= 62 && between(pos, 14, 30)));

        String signLines = printedBy(output, "sign_message");
        // Takes the first oak sign placed at y 64 together with its rotation property.
        Matcher sign = Pattern.compile("(-?\\d+) 64 (-?\\d+)] minecraft:air -> minecraft:oak_sign\\[rotation=(\\d+)]").matcher(signLines);
        assertTrue(sign.find());
        // dx and dz point from the sign's centre to Dev's centre; -dx and -dz are the sign's block
        // offset.
        double dx = 0.5 - (Integer.parseInt(sign.group(1)) + 0.5);
        double dz = 0.5 - (Integer.parseInt(sign.group(2)) + 0.5);
        double facing = Math.toRadians(Integer.parseInt(sign.group(3)) * 22.5);
        // Rotation r is r * 22.5 degrees of yaw, and (-sin, cos) of that yaw is where the front
        // faces. A sign at 0 64 8 gives dx 0 and dz -8; rotation 8 (180 degrees) gives (0, -1), a
        // dot product of 8, which divided by 8 is 1 and above cos 22.5 (about 0.924), so the front
        // is within one rotation step of Dev.
        assertTrue(between(new int[] {(int) -dx, 64, (int) -dz}, 4, 12));
        // Rotation r faces yaw r * 22.5; its front must point back at the player.
        assertTrue((-Math.sin(facing) * dx + Math.cos(facing) * dz) / Math.hypot(dx, dz) > Math.cos(Math.toRadians(22.5)));
        // Front and back each have an empty first, third and fourth line, and the same uppercase
        // second line, enforced by the backreference \1.
        assertTrue(signLines.matches("(?s).*sign front \\[\"\", \"([A-Z ]+)\", \"\", \"\"] back \\[\"\", \"\\1\", \"\", \"\"].*"));

        // The darkness effect must be printed for Dev among the lines darkness_pulse printed.
        assertTrue(printedBy(output, "darkness_pulse").contains("[effect Dev] minecraft:darkness 60"));

        // 22 obsidian blocks, all in the first block's x and z column, 39 to 81 blocks out.
        List<int[]> pillar = blocks(printedBy(output, "distant_pillar"), "minecraft:obsidian");
        assertEquals(22, pillar.size());
        assertTrue(pillar.stream().allMatch(pos -> pos[0] == pillar.get(0)[0] && pos[2] == pillar.get(0)[2] && between(pos, 39, 81)));

        // 104 air blocks, between y 56 and 63.
        List<int[]> pit = blocks(printedBy(output, "giant_pit"), "minecraft:air");
        assertEquals(13 * 8, pit.size());
        // The centre is the integer mean of the cleared x and z values, truncated toward zero; it
        // must lie 9 to 25 blocks out.
        int[] centre = {pit.stream().mapToInt(pos -> pos[0]).sum() / pit.size(), 64, pit.stream().mapToInt(pos -> pos[2]).sum() / pit.size()};
        assertTrue(between(centre, 9, 25) && pit.stream().allMatch(pos -> pos[1] >= 56 && pos[1] <= 63));

        // The first mob_control finds the cow and succeeds; the second is refused because the
        // first encounter is still running.
        assertTrue(output.contains("[chat Dev] Triggered mob_control for Dev\n"));
        assertTrue(output.contains("[chat Dev] Could not trigger mob_control; another control encounter is active"));
    }

    /**
     * Every event here must print its own reason and leave the world as it was.
     */
    @Test
    void eachServerEventAnswersItsOwnFailureWhenNothingFitsAndChangesNothing() {
        // The flat world has no villagers or trees; water over every column within 16 blocks takes
        // away solid support for torch and sign; at y 200 nothing is within reach until the
        // cobblestone floor at y 199 is laid.
        String output = GameSession.play(runDir, "play", "wait 5",
                "/herobrine_events villager_stare",
                "/herobrine_events tree_fire",
                "/fill -16 63 -16 16 63 16 minecraft:water",
                "/herobrine_events place_torch",
                "/herobrine_events sign_message",
                "/tp 0 200 0",
                "/herobrine_events change_block",
                "/herobrine_events two_by_two_tunnel",
                "/fill -12 199 -12 12 199 12 minecraft:cobblestone",
                "/herobrine_events change_block",
                "quit");
        // Each failure names its own search rule and range.
        assertTrue(output.contains("[chat Dev] Could not trigger villager_stare; no villager was found within 32 blocks."));
        assertTrue(output.contains("[chat Dev] Could not trigger tree_fire; no exposed log or leaves were found 10-28 blocks away."));
        assertTrue(output.contains("[chat Dev] Could not trigger place_torch; no loaded air block with solid support was found 6-16 blocks away."));
        assertTrue(output.contains("[chat Dev] Could not trigger sign_message; no loaded air block with solid support was found 4-12 blocks away."));
        assertTrue(output.contains("[chat Dev] Could not trigger change_block; no supported stone, dirt, or wooden base block was found within 12 blocks."));
        assertTrue(output.contains("[chat Dev] Could not trigger two_by_two_tunnel; no safe underground natural-stone volume was found nearby."));
        // None of the failing calls may leave the blocks or conversions a success would print.
        assertFalse(output.matches("(?s).*(-> minecraft:(torch|oak_sign|fire|coarse_dirt)|stone -> minecraft:air).*"));
        // A block already one step along its chain takes the next step.
        assertTrue(output.matches("(?s).*\\[block minecraft:overworld -?\\d+ 199 -?\\d+] minecraft:cobblestone -> minecraft:mossy_cobblestone\n"
                + "\\[chat Dev] Triggered change_block for Dev.*"));
    }

    /**
     * The lit signal campfire is 3 blocks away, the unlit one 5, and the torch 14, beyond 12.
     */
    @Test
    void extinguishLightPutsOutOnlyALitLightWithinTwelveAndKeepsTheCampfiresOtherProperties() {
        String output = GameSession.play(runDir, "play", "wait 5",
                "/setblock 3 64 0 minecraft:campfire[lit=true,signal_fire=true,facing=east]",
                "/setblock 0 64 -5 minecraft:campfire[lit=false]",
                "/setblock 14 64 0 minecraft:torch",
                "/herobrine_events extinguish_light",
                "/herobrine_events extinguish_light",
                "quit");
        // Only lit goes to false, with facing and signal_fire kept; the extinguish sound plays at
        // the block centre, 3.5 64.5 0.5, before the confirmation.
        assertTrue(output.contains("[block minecraft:overworld 3 64 0] minecraft:campfire[facing=east,lit=true,signal_fire=true]"
                + " -> minecraft:campfire[facing=east,lit=false,signal_fire=true]\n"
                + "[sound minecraft:overworld] minecraft:block.fire.extinguish at 3.5 64.5 0.5\n"
                + "[chat Dev] Triggered extinguish_light for Dev"));
        // The second call finds only the unlit campfire and the out-of-range torch, so it fails
        // and the torch stays.
        assertTrue(output.contains("[chat Dev] Could not trigger extinguish_light; no lit torch or campfire was found within 12 blocks."));
        assertFalse(output.contains("minecraft:torch -> "));
    }

    /**
     * Horizontal distances are 10, about 20.6 (from 20 and 5) and about 42.4 (from 30 and 30), so
     * the third villager is out of range.
     */
    @Test
    void villagersWithinThirtyTwoStareAtThePlayerForAHundredTicks() {
        // The chat line after 95 ticks marks the transcript before the 100th tick, and the 10
        // ticks after it cover the end of the stare.
        String output = GameSession.play(runDir, "play", "wait 5",
                "/summon minecraft:villager 10 64 0",
                "/summon minecraft:villager -20 64 5",
                "/summon minecraft:villager 30 64 30",
                "/herobrine_events villager_stare",
                "wait 95",
                "chat still staring",
                "wait 10",
                "quit");
        // Finds the far villager's entity number from its summon line, to show it is never made to
        // look.
        Matcher far = Pattern.compile("minecraft:villager (#\\d+) at 30.0 64.0 30.0").matcher(output);
        assertTrue(far.find());
        assertFalse(output.contains("[look minecraft:villager " + far.group(1) + "]"));
        // Exactly the two near villagers look at Dev.
        assertEquals(2, count(output, "\\[look minecraft:villager #\\d+] Dev\n"));
        int stareEnd = output.indexOf("<Dev> still staring");
        // No villager stops looking before the mark, and both stop after it.
        assertEquals(0, count(output.substring(0, stareEnd), "] nothing\n"));
        assertEquals(2, count(output.substring(stareEnd), "\\[look minecraft:villager #\\d+] nothing\n"));
    }

    /**
     * 19 dirt ridges, at x = -27, -24, and so on up to 27, each run from z -27 to 27.
     */
    @Test
    void giantPitIsRefusedOnGroundMoreThanThreeUnevenAndLevelsGroundWithinThree() {
        List<String> lines = new ArrayList<>(List.of("play", "wait 5"));
        // Dirt ridges every third column make every possible pit site 4 blocks uneven.
        for (int x = -27; x <= 27; x += 3) {
            // Each ridge fills y 64 to 67 on ground whose top is y 63.
            lines.add("/fill " + x + " 64 -27 " + x + " 67 27 minecraft:dirt");
        }
        lines.add("/herobrine_events giant_pit");
        for (int x = -27; x <= 27; x += 3) {
            // Removing the top layer leaves ridges three blocks high, which the second call
            // accepts and levels.
            lines.add("/fill " + x + " 67 -27 " + x + " 67 27 minecraft:air");
        }
        lines.add("/herobrine_events giant_pit");
        lines.add("quit");
        String output = GameSession.play(runDir, lines.toArray(String[]::new));
        // The refusal from the first call must come before the successful pit.
        assertTrue(output.contains("[chat Dev] Could not trigger giant_pit; no safe natural-terrain volume was found 10-24 blocks away, away from other players.\n"));
        List<int[]> pit = blocks(printedBy(output, "giant_pit"), "minecraft:air");
        // The pit reaches down to y 56, with 13 cleared blocks on that level.
        assertEquals(56, pit.stream().mapToInt(pos -> pos[1]).min().orElseThrow());
        assertEquals(13, pit.stream().filter(pos -> pos[1] == 56).count());
        assertTrue(pit.stream().anyMatch(pos -> pos[1] == 66), "a ridge column is cleared from its own top");
    }

    /**
     * Runs the random scheduler through two twelve-step phases and reads its debug log lines to
     * see which event kinds it chose in each.
     */
    @Test
    void aNamedStrongEventThatSucceedsKeepsRandomStrongEventsAwayAndOneThatFailsDoesNot() {
        // The four-block-wide build at 5 63 5 (gold base, netherrack, fire, four redstone torches)
        // is the shrine that activates Herobrine.
        List<String> lines = new ArrayList<>(List.of("play", "wait 5",
                "/fill 4 63 4 6 63 6 minecraft:gold_block", "/setblock 5 64 5 minecraft:netherrack", "/setblock 5 65 5 minecraft:fire",
                "/setblock 5 64 4 minecraft:redstone_torch", "/setblock 4 64 5 minecraft:redstone_torch",
                "/setblock 6 64 5 minecraft:redstone_torch", "/setblock 5 64 6 minecraft:redstone_torch",
                // Stage 4 unlocks every event.
                "wait 48100"));
        // Fresh ground every 3000 ticks, so no base is recognised: a failing tree_fire (no trees) each time, then a pillar.
        for (String event : new String[] {"tree_fire", "distant_pillar"}) {
            // The chat line marks where each phase starts in the transcript.
            lines.add("chat now " + event);
            for (int step = 1; step <= 12; step++) {
                // Each step goes 2000 blocks further east, and the list's growing size moves z as
                // well, so every step stands on fresh ground.
                lines.addAll(List.of("/tp " + step * 2000 + " 64 " + lines.size() * 100, "/herobrine_events " + event, "wait 3000"));
            }
        }
        lines.add("quit");
        String output = GameSession.play(runDir, lines.toArray(String[]::new));
        // Confirms the shrine activated, since without it the random scheduler is not running the
        // events checked below.
        assertTrue(output.contains("Herobrine shrine activated"));
        int failedPhase = output.indexOf("<Dev> now tree_fire");
        int cooldownPhase = output.indexOf("<Dev> now distant_pillar");
        Pattern strong = Pattern.compile("Triggered horror event (TREE_FIRE|TWO_BY_TWO_TUNNEL|DISTANT_PILLAR|GIANT_PIT|MOB_CONTROL) for Dev");
        // While each named tree_fire fails, the scheduler still picks a strong event at least
        // once.
        assertTrue(strong.matcher(output.substring(failedPhase, cooldownPhase)).find());
        // While each named distant_pillar succeeds, no strong event comes from the scheduler, yet
        // at least 10 other horror events do.
        assertFalse(strong.matcher(output.substring(cooldownPhase)).find());
        assertTrue(count(output.substring(cooldownPhase), "Triggered horror event") >= 10);
    }

    /** What a server event printed: the lines after the previous line to Dev's chat, up to its own "Triggered" line. */
    private static String printedBy(String output, String event) {
        // lastIndexOf picks an event's last trigger, so an event run more than once is read from
        // its final run.
        int end = output.lastIndexOf("[chat Dev] Triggered " + event + " for Dev");
        assertTrue(end >= 0, event + " was not triggered");
        // The slice begins at the start of the previous chat line to Dev, so that line is
        // included; with none before, lastIndexOf gives -1 and max clamps the start to 0.
        return output.substring(Math.max(0, output.lastIndexOf("[chat Dev]", end - 1)), end);
    }

    /**
     * A position is kept when its new state starts with the prefix, so states with properties such
     * as minecraft:oak_sign[rotation=8] match minecraft:oak_sign.
     */
    private static List<int[]> blocks(String lines, String newState) {
        List<int[]> positions = new ArrayList<>();
        for (Matcher matcher = BLOCK.matcher(lines); matcher.find(); ) {
            if (matcher.group(5).startsWith(newState)) {
                positions.add(new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))});
            }
        }
        return positions;
    }

    /**
     * Fails the test unless exactly one position was found.
     */
    private static int[] single(List<int[]> positions) {
        assertEquals(1, positions.size());
        return positions.get(0);
    }

    /** Horizontal distance from the origin block 0 64 0, within [min, max]. */
    private static boolean between(int[] pos, int min, int max) {
        // Compares squared distances, with both bounds inclusive and y ignored; 3 64 4 gives 25,
        // which lies in [5, 5].
        int squared = pos[0] * pos[0] + pos[2] * pos[2];
        return squared >= min * min && squared <= max * max;
    }

    /**
     * Unlike GameSession.count, which splits on literal text, this counts non-overlapping matches
     * of a regular expression.
     */
    private static int count(String text, String regex) {
        return (int) Pattern.compile(regex).matcher(text).results().count();
    }
}
