package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path runDir;

    private static List<Object> state() {
        HerobrineWorldData data = HerobrineWorldData.get(Minecraft.getInstance().getSingleplayerServer());
        UUID dev = Minecraft.getInstance().player.getUUID();
        return List.of(data.isHerobrineActive(), data.isShrineActivated(Level.OVERWORLD, new BlockPos(4, 63, 0)),
                data.hasReceivedInvitation(dev), data.hasWelcomedReturningPlayer(dev), data.hasNullJoined(), data.hasBroadcastFired(),
                data.hasFinalEventFired(), data.getFinalEventStartGameTime(), data.getOrCreateActivationGameTime(0),
                data.getDirectorStep());
    }

    @Test
    void theWorldKeepsHerobrinesStateAcrossAQuitAndTheReturningPlayersFileAcrossWorlds() {
        GameSession.play(runDir, "play", "wait 5", "/herobrine_events nightmare_chase", "wait 80");
        HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.ESCAPED);
        // The final event three hours after the survival, Null after the first day, then the shrine and its stage 3.
        String before = GameSession.resume("wait 216020") + GameSession.resume(ShrineActivationTest.SHRINE)
                + GameSession.resume("wait 36040", "quit");
        assertTrue(before.contains("Null joined the game") && before.contains("The Broadcast fired"));

        String reloaded = GameSession.play(runDir, "play");
        List<Object> state = state();
        reloaded += GameSession.resume("wait 40");
        assertEquals(List.of(true, true, true, true, true, true, true), state.subList(0, 7), state.toString());
        assertTrue((long) state.get(7) > 0 && (long) state.get(8) > (long) state.get(7), state.toString());
        assertEquals(5, state.get(9), "after 30 minutes the director's next step is minute 31's");
        reloaded += GameSession.resume("quit") + GameSession.play(runDir, "play");
        assertEquals(state, state());
        reloaded += GameSession.resume("wait 40");
        assertEquals(1, GameSession.count(reloaded, "[chat Dev] <Herobrine> Dev... you again?"), "welcomed once, then remembered");
        assertEquals(2, GameSession.count(reloaded, "[tab Dev] + Null"), "Null is still there");
        for (String once : new String[] {"Null joined the game", "Can't keep up!", "i told you", "Null invitation", "shrine activated"}) {
            assertFalse(reloaded.contains(once), once);
        }
        GameSession.resume("quit");

        String otherWorld = GameSession.crash(runDir, "play other");
        assertTrue(otherWorld.contains("[chat Dev] <Herobrine> Dev... you again?"), "a new process reads the returning players");
    }
}
