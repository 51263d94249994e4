package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShrineActivationTest {
    /** A shrine centred on 4 63 0, a few blocks east of the spawn at 0 64 0, all but its south torch. */
    static final String[] SHRINE_WITHOUT_SOUTH_TORCH = {
            "/fill 3 63 -1 5 63 1 minecraft:gold_block",
            "/setblock 4 64 0 minecraft:netherrack",
            "/setblock 4 65 0 minecraft:fire",
            "/setblock 4 64 -1 minecraft:redstone_torch",
            "/setblock 3 64 0 minecraft:redstone_torch",
            "/setblock 5 64 0 minecraft:redstone_torch"};
    static final String SOUTH_TORCH = "/setblock 4 64 1 minecraft:redstone_torch";
    /** The whole shrine and the ticks for the next scan to find it. */
    static final String[] SHRINE = Stream.concat(Stream.of(SHRINE_WITHOUT_SOUTH_TORCH), Stream.of(SOUTH_TORCH, "wait 10"))
            .toArray(String[]::new);

    @TempDir
    Path runDir;

    @Test
    void aCompleteShrineActivatesOnceForEveryoneAndOnlyNearPlayersGetItsVisuals() {
        String output = GameSession.play(runDir, Stream.of(
                        Stream.of("play", "join Alex", "join Bob", "server tp Bob 100 64 0"),
                        Stream.of(SHRINE_WITHOUT_SOUTH_TORCH),
                        Stream.of("wait 40", SOUTH_TORCH, "wait 40", "quit"))
                .flatMap(lines -> lines).toArray(String[]::new));

        int lastTorch = output.indexOf("[block minecraft:overworld 4 64 1] minecraft:air -> minecraft:redstone_torch");
        int activation = output.indexOf("[chat Dev] He who shall not be named spawned in this world");
        assertTrue(lastTorch > 0 && activation > lastTorch, "a shrine missing a torch never activates");
        assertEquals(3, GameSession.count(output, "He who shall not be named spawned in this world"),
                "one activation: its line once to each of the three players");
        for (String player : new String[] {"Dev", "Alex", "Bob"}) {
            assertTrue(output.contains("[effect " + player + "] minecraft:blindness 200"));
        }
        assertEquals(3, GameSession.count(output, "[entity+ minecraft:overworld] minecraft:lightning_bolt"));
        assertTrue(output.contains("[packet -> Alex] lantavia:shrine_activated {shrineDimension=minecraft:overworld, shrineCenter=BlockPos{x=4, y=63, z=0}"));
        assertTrue(output.contains("[packet -> Bob] lantavia:active {active=true"));
        assertFalse(output.contains("[packet -> Bob] lantavia:shrine_activated"), "Bob is 96 blocks away");
        assertTrue(output.contains("Herobrine shrine activated in minecraft:overworld at 4, 63, 0"));
    }
}
