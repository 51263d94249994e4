package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    /** Shared: the returning-players file is found once per process, in the config folder of the first game. */
    @TempDir
    static Path runDir;

    @Test
    void quitSavesTheWorldAndItsPlayersForTheNextPlayWhileEndOfInputSavesNothing() {
        String first = GameSession.play(runDir, "play", "/tp 5 64 7 30 20", "/time set 5000", "quit");
        assertTrue(first.contains("Created Null invitation for Dev"));
        GameSession.play(runDir, "play", "/tp 9 64 9 0 0", "/time set 20000");
        String third = GameSession.play(runDir, "play");

        assertFalse(third.contains("Created Null invitation"), "the mod's saved data says the invitation was delivered");
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerPlayer dev = server.getPlayerList().getPlayerByName("Dev");
        assertEquals(new Vec3(5, 64, 7), dev.position());
        assertEquals(30.0F, dev.getYRot());
        assertEquals(20.0F, dev.getXRot());
        assertEquals(5000L, server.getDayTime());
    }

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
        GameSession.play(runDir, "play kept", "wait 5", "/herobrine_events nightmare_chase", "wait 80");
        HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.ESCAPED);
        // The final event three hours after the survival, Null after the first day, then the shrine and its stage 3.
        String before = GameSession.more("wait 216020") + GameSession.more(ShrineActivationTest.SHRINE)
                + GameSession.more("wait 36040", "quit");
        assertTrue(before.contains("Null joined the game") && before.contains("The Broadcast fired"));

        String reloaded = GameSession.play(runDir, "play kept");
        List<Object> state = state();
        reloaded += GameSession.more("wait 40");
        assertEquals(List.of(true, true, true, true, true, true, true), state.subList(0, 7), state.toString());
        assertTrue((long) state.get(7) > 0 && (long) state.get(8) > (long) state.get(7), state.toString());
        assertEquals(5, state.get(9), "after 30 minutes the director's next step is minute 31's");
        reloaded += GameSession.more("quit") + GameSession.play(runDir, "play kept");
        assertEquals(state, state());
        reloaded += GameSession.more("wait 40");
        assertEquals(1, GameSession.count(reloaded, "[chat Dev] <Herobrine> Dev... you again?"), "welcomed once, then remembered");
        assertEquals(2, GameSession.count(reloaded, "[tab Dev] + Null"), "Null is still there");
        for (String once : new String[] {"Null joined the game", "Can't keep up!", "i told you", "Null invitation", "shrine activated"}) {
            assertFalse(reloaded.contains(once), once);
        }
        GameSession.more("quit");

        String otherWorld = GameSession.crash(runDir, "play other");
        assertTrue(otherWorld.contains("[chat Dev] <Herobrine> Dev... you again?"), "a new process reads the returning players");
    }
}
