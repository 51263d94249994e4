package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchedulerTest {
    static {
        // The scheduler names each random event it fires in its debug log.
        System.setProperty("org.slf4j.simpleLogger.log.lantavia", "debug");
    }

    /** Minute since activation, event name, and whether it goes to the client. */
    private static final Object[][] TIMELINE = {
            {3, "footsteps", true}, {7, "place_torch", false}, {11, "random_sighting", true}, {19, "cave_silence", true},
            {24, "tree_watcher", true}, {31, "change_block", false}, {38, "two_by_two_tunnel", false},
            {44, "close_sighting", true}, {52, "possible_chase", false}, {59, "random_sighting", true},
            {66, "footsteps_sighting", true}, {73, "place_torch", false}, {80, "change_block", false},
            {87, "two_by_two_tunnel", false}, {94, "random_sighting", true}};

    @TempDir
    Path runDir;

    private static MinecraftServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    /** Plays until the given game time. */
    private static String waitUntil(long gameTime) {
        return GameSession.more("wait " + (gameTime - server().overworld().getGameTime()));
    }

    @Test
    void theDirectedTimelineFiresOnItsMinutesForEveryEligiblePlayer() {
        String inactive = GameSession.play(runDir, "play", "join Alex", "join Bob", "server gamemode spectator Bob", "wait 12000");
        assertFalse(inactive.contains("Triggered"), "nothing while Herobrine is inactive");
        GameSession.more(ShrineActivationTest.SHRINE);
        long activation = HerobrineWorldData.get(server()).getOrCreateActivationGameTime(0);

        for (Object[] step : TIMELINE) {
            int minute = (int) step[0];
            String name = (String) step[1];
            long due = activation + minute * 1200L;
            if (minute == 31) {
                GameSession.more("server tp Alex 0 200 0");
            }
            assertFalse(waitUntil(due - 1).contains("minute-" + minute + " "), "not before minute " + minute);
            String fired = waitUntil(due + 20);
            assertTrue(fired.matches("(?s).*(Triggered directed minute-" + minute + " event " + name + " for 2 eligible players"
                    + "|Directed minute-" + minute + " event " + name + " succeeded for 1/2 eligible players).*"), "minute " + minute);
            assertTrue(fired.contains("[packet -> Alex] lantavia:trigger_horror_event {eventName=" + name + ", showFeedback=false}")
                    == (Boolean) step[2], name + " reaches the client");
            assertFalse(fired.contains("[packet -> Bob] lantavia:trigger_horror_event"), "a spectator is left out");
            if (minute == 31) {
                assertTrue(fired.contains("Directed minute-31 event change_block succeeded for 1/2 eligible players"));
                assertTrue(fired.matches("(?s).*\\[chat Alex\\] [^\\n]*Alex[^\\n]*\\n.*"), "no block within 6 of Alex: an eerie message");
                GameSession.more("server tp Alex 0.5 64 0.5");
            }
        }
        GameSession.more("quit");
    }

    @Test
    void randomEventsComeOnTheirStagesIntervalFromItsTypesAndABaseMakesThemMostlyBlocksAndTorches() {
        GameSession.play(runDir, Stream.concat(Stream.of("play", "join Alex", "join Bob", "server gamemode spectator Bob"),
                Stream.of(ShrineActivationTest.SHRINE)).toArray(String[]::new));
        long activation = HerobrineWorldData.get(server()).getOrCreateActivationGameTime(0);
        // Dev stays at the spawn, so it becomes his base; Alex moves on every 1000 ticks.
        List<Object[]> stageZero = randomEvents(activation + 12000);
        waitUntil(activation + 48000);
        List<Object[]> stageFour = randomEvents(activation + 72000);
        GameSession.more("quit");

        // Each event is seen at the end of its 20-tick step, so a gap is known to within 20 ticks.
        for (String player : new String[] {"Dev", "Alex"}) {
            List<Long> zero = times(stageZero, player);
            zero.add(0, activation);
            assertGapsWithin(zero, 4801 - 20, 8401 + 20);
            assertGapsWithin(times(stageFour, player), 1201 - 20, 3001 + 20);
        }
        assertTrue(stageZero.stream().allMatch(event -> STAGE_ZERO_TYPES.contains(event[2])), "stage 0 types only");
        assertTrue(Stream.concat(stageZero.stream(), stageFour.stream()).noneMatch(event -> event[1].equals("Bob")), "not while spectating");
        assertTrue(blockOrTorchShare(stageFour, "Dev") >= 0.5, "at his base, mostly block changes and torches");
        assertTrue(blockOrTorchShare(stageFour, "Alex") < 0.5);
    }

    private static final Set<String> STAGE_ZERO_TYPES = Set.of("PERSONAL_MESSAGE", "CHANGE_ONE_BLOCK", "PLACE_TORCH", "EXTINGUISH_LIGHT", "DARKNESS_PULSE");

    private static List<Long> times(List<Object[]> events, String player) {
        return events.stream().filter(event -> event[1].equals(player)).map(event -> (Long) event[0])
                .collect(java.util.stream.Collectors.toCollection(ArrayList::new));
    }

    private static void assertGapsWithin(List<Long> times, long min, long max) {
        assertTrue(times.size() >= 2);
        for (int index = 1; index < times.size(); index++) {
            long gap = times.get(index) - times.get(index - 1);
            assertTrue(gap >= min && gap <= max, gap + " ticks between events");
        }
    }

    private static double blockOrTorchShare(List<Object[]> events, String player) {
        List<Object[]> own = events.stream().filter(event -> event[1].equals(player)).toList();
        return own.stream().filter(event -> event[2].equals("CHANGE_ONE_BLOCK") || event[2].equals("PLACE_TORCH")).count() / (double) own.size();
    }

    private static final Pattern RANDOM_EVENT = Pattern.compile("Triggered horror event (\\w+) for (\\w+)");
    private static int moves;

    /** Plays until the game time, 20 ticks at a time, moving Alex 100 blocks on every 1000; returns {time, player, type} of each random event. */
    private static List<Object[]> randomEvents(long until) {
        List<Object[]> events = new ArrayList<>();
        while (server().overworld().getGameTime() < until) {
            if (server().overworld().getGameTime() % 1000 < 20) {
                GameSession.more("server tp Alex " + (++moves * 100) + " 64 0");
            }
            Matcher matcher = RANDOM_EVENT.matcher(GameSession.more("wait 20"));
            while (matcher.find()) {
                events.add(new Object[] {server().overworld().getGameTime(), matcher.group(2), matcher.group(1)});
            }
        }
        return events;
    }
}
