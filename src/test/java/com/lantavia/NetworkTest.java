/*
 * Checks payloads both ways in one session: the state packet to the joined Alex, the client event
 * handled by Dev's client, the chase report from client to server, and the server teleporting Dev
 * into the nightmare with the client's level following.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkTest {
    @TempDir
    Path runDir;

    @Test
    void payloadsReachTheRegisteredHandlersBothWaysAndThoseForAJoinedPlayerArePrinted() {
        // The tick after the trigger lets the server handle the client's chase report.
        String output = GameSession.play(runDir, "play", "join Alex", "wait 5",
                "/herobrine_events trigger nightmare_chase",
                "wait 1");
        assertTrue(output.contains("[packet -> Alex] lantavia:active {active=false, activationGameTime=-1}"), "sent on Alex's login");
        assertTrue(output.contains("[chat Dev] [Herobrine Events] Triggered client event: nightmare_chase"), "the client's handler ran");
        // Action 0 is the report that starts the chase.
        assertTrue(output.contains("[packet -> server] lantavia:nightmare_chase_state {action=0}"));
        assertTrue(output.contains("[teleport Dev] minecraft:overworld 0.5 64.0 0.5 -> lantavia:nightmare"), "the server's handler ran");
        // Checks the client's own level, not the server player, so the client must have followed
        // the move.
        assertEquals(HerobrineDimensions.NIGHTMARE, Minecraft.getInstance().level.dimension(), "the client followed");
    }
}
