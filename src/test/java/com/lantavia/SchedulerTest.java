package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchedulerTest {
    static {
        // The scheduler names each random event it fires in its debug log.
        System.setProperty("org.slf4j.simpleLogger.log.lantavia", "debug");
    }

    /** Minute since activation, event, and + when the client is sent it. */
    private static final String TIMELINE = "3 footsteps +,7 place_torch,11 random_sighting +,19 cave_silence +,24 tree_watcher +,"
            + "31 change_block,38 two_by_two_tunnel,44 close_sighting +,52 possible_chase,59 random_sighting +,66 footsteps_sighting +,"
            + "73 place_torch,80 change_block,87 two_by_two_tunnel,94 random_sighting +";
    private static final Pattern RANDOM_EVENT = Pattern.compile("Triggered horror event (\\w+) for (\\w+)");
    private static int moves;

    @TempDir
    Path runDir;

    private record Event(long time, String player, String type) {
    }

    private static long now() {
        return Minecraft.getInstance().getSingleplayerServer().overworld().getGameTime();
    }

    private static String waitUntil(long gameTime) {
        return GameSession.more("wait " + (gameTime - now()));
    }

    private static long activate() {
        GameSession.more(ShrineActivationTest.SHRINE);
        return HerobrineWorldData.get(Minecraft.getInstance().getSingleplayerServer()).getOrCreateActivationGameTime(0);
    }

    @Test
    void theDirectedTimelineFiresOnItsMinutesForEveryEligiblePlayer() {
        String inactive = GameSession.play(runDir, "play", "join Alex", "join Bob", "server gamemode spectator Bob", "wait 12000");
        assertFalse(inactive.contains("Triggered"), "nothing while Herobrine is inactive");
        long activation = activate();
        for (String step : TIMELINE.split(",")) {
            String[] parts = step.split(" ");
            int minute = Integer.parseInt(parts[0]);
            long due = activation + minute * 1200L;
            // At minute 31 no block is within 6 of Alex, high up: his change_block falls back to an eerie message.
            GameSession.more("server tp Alex 0.5 " + (minute == 31 ? 200 : 64) + " 0.5");
            assertFalse(waitUntil(due - 1).contains("minute-" + minute + " "), "not before minute " + minute);
            String fired = waitUntil(due + 20);
            assertTrue(fired.contains(minute == 31 ? "Directed minute-31 event change_block succeeded for 1/2 eligible players"
                    : "Triggered directed minute-" + minute + " event " + parts[1] + " for 2 eligible players"), step);
            assertTrue(fired.contains("[packet -> Alex] lantavia:trigger_horror_event {eventName=" + parts[1] + ", showFeedback=false}")
                    == parts.length > 2, step);
        }
        GameSession.more("quit");
    }

    @Test
    void randomEventsKeepTheirStagesIntervalAndFavourBlocksAtABase() {
        GameSession.play(runDir, "play", "join Alex", "join Bob", "join Cat", "server gamemode spectator Bob");
        long activation = activate();
        // Dev stays at the spawn, so it becomes his base; Alex moves on every 1000 ticks; Cat passes through 130 chunks,
        // two ticks in each, then settles where he has never been, which becomes his base.
        for (int chunk = 1; chunk <= 130; chunk++) {
            GameSession.more("server tp Cat " + chunk * 16 + " 64 0", "wait 2");
        }
        GameSession.more("server tp Cat 0.5 64 -3000");
        List<Event> stageZero = randomEvents(activation + 12000);
        waitUntil(activation + 48000);
        List<Event> stageFour = randomEvents(activation + 72000);
        GameSession.more("quit");

        assertTrue(Stream.concat(stageZero.stream(), stageFour.stream()).noneMatch(event -> event.player().equals("Bob")), "not while spectating");
        for (String player : new String[] {"Dev", "Alex", "Cat"}) {
            // Each event is seen at the end of its 20-tick step, so a gap is known to within 20 ticks.
            assertGaps(stageZero, player, activation, 4801 - 20, 8401 + 20);
            assertGaps(stageFour, player, -1, 1201 - 20, 3001 + 20);
            List<Event> own = stageFour.stream().filter(event -> event.player().equals(player)).toList();
            long blocksAndTorches = own.stream().filter(event -> event.type().matches("CHANGE_ONE_BLOCK|PLACE_TORCH")).count();
            assertTrue(blocksAndTorches * 2 >= own.size() != player.equals("Alex"), "mostly block changes and torches at a base only");
        }
    }

    private static void assertGaps(List<Event> events, String player, long previous, long min, long max) {
        int gaps = 0;
        for (Event event : events.stream().filter(event -> event.player().equals(player)).toList()) {
            assertTrue(previous < 0 || event.time() - previous >= min && event.time() - previous <= max, event + " after " + previous);
            gaps += previous < 0 ? 0 : 1;
            previous = event.time();
        }
        assertTrue(gaps > 0);
    }

    /** Plays until then, 20 ticks at a time, moving Alex 100 blocks every 1000; returns the random events. */
    private static List<Event> randomEvents(long until) {
        List<Event> events = new ArrayList<>();
        while (now() < until) {
            if (now() % 1000 < 20) {
                GameSession.more("server tp Alex " + (++moves * 100) + " 64 0");
            }
            for (Matcher matcher = RANDOM_EVENT.matcher(GameSession.more("wait 20")); matcher.find(); ) {
                events.add(new Event(now(), matcher.group(2), matcher.group(1)));
            }
        }
        return events;
    }
}
