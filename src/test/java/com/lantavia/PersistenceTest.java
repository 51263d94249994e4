/*
 * Drives the game through GameSession scripts and checks what survives a save. The first test
 * shows that "quit" persists Dev's position, view and the day time, while a session whose input
 * simply runs out persists nothing. The second test fills HerobrineWorldData through a chase
 * survival, the final event, Null's arrival and a shrine. It then reloads the world twice and
 * compares every field, and checks that the returning-players file under config is read by a fresh
 * process. That file is left byte-for-byte intact when it is not UTF-8. Both tests share one
 * static run directory, so the file written by one session is the one later sessions read.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        // These values (position 5 64 7, yaw 30, pitch 20, day time 5000) are what the third
        // session must see.
        String first = GameSession.play(runDir, "play", "/tp 5 64 7 30 20", "/time set 5000", "quit");
        assertTrue(first.contains("Created Null invitation for Dev"));
        // Without "quit" this session's teleport and time change are discarded, so the asserts
        // below still find the first session's values rather than 9 64 9 or 20000.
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

    /** Active, shrine, invited, Null, broadcast, final event, director step, activation time, final-event start. */
    private static List<Object> state() {
        // Takes a snapshot of every saved flag and counter in a fixed order, so that List equality
        // compares the world before and after a reload element by element.
        HerobrineWorldData data = HerobrineWorldData.get(Minecraft.getInstance().getSingleplayerServer());
        return List.of(data.isHerobrineActive(), data.isShrineActivated(Level.OVERWORLD, new BlockPos(4, 63, 0)),
                data.hasReceivedInvitation(Minecraft.getInstance().player.getUUID()), data.hasNullJoined(), data.hasBroadcastFired(),
                data.hasFinalEventFired(), data.getDirectorStep(), data.getOrCreateActivationGameTime(0), data.getFinalEventStartGameTime());
    }

    @Test
    void theWorldKeepsHerobrinesStateAndTheConfigItsReturningPlayers() throws IOException {
        GameSession.play(runDir, "play kept", "wait 5", "/herobrine_events nightmare_chase", "wait 80");
        HerobrineNetwork.sendNightmareState(NightmareChaseStatePayload.ESCAPED);
        // The final event three hours after the survival, Null after day 1, then the shrine and its stage 3.
        GameSession.more("wait 216020");
        GameSession.more(ShrineActivationTest.SHRINE);
        // 36000 ticks is thirty minutes, which passes the timeline's minutes 3, 7, 11, 19 and 24.
        GameSession.more("wait 36040");
        List<Object> saved = state();
        // Five directed steps have run by minute 30, so the saved step index is 5, pointing at
        // minute 31, the sixth entry of SchedulerTest's timeline.
        assertTrue(saved.toString().startsWith("[true, true, true, true, true, true, 5, "), "the director's next step is minute 31's");

        // Quitting and reopening the same "kept" world makes the saved data go through a real save
        // and load.
        String reloaded = GameSession.more("quit") + GameSession.play(runDir, "play kept");
        assertEquals(saved, state());
        reloaded += GameSession.more("quit") + GameSession.play(runDir, "play kept", "wait 40", "quit");
        assertEquals(1, GameSession.count(reloaded, "[chat Dev] <Herobrine> Dev... you again?"), "welcomed once, then remembered");
        // Null's tab entry is re-sent on each of the two reloads, but the join message, the
        // broadcast and the final-event line must not recur.
        assertEquals(2, GameSession.count(reloaded, "[tab Dev] + Null"));
        for (String once : new String[] {"Null joined the game", "Can't keep up!", "i told you"}) {
            assertFalse(reloaded.contains(once), once);
        }
        // "other" is a different world, yet Dev is still greeted, so the returning record lives
        // outside the world save.
        assertTrue(GameSession.crash(runDir, "play other").contains("[chat Dev] <Herobrine> Dev... you again?"), "a new process reads the file");

        // A record that is not UTF-8 cannot be read: a survival in that session leaves it as it is.
        Path unreadable = Files.createDirectories(runDir.resolve("unreadable/config/lantavia")).resolve("returning_players.dat");
        // In ISO-8859-1, é is the single byte 0xE9, which is not a valid UTF-8 sequence on its
        // own.
        byte[] record = (UUID.randomUUID() + "\n\u00e9\n").getBytes(StandardCharsets.ISO_8859_1);
        Files.write(unreadable, record);
        // The chase runs 1000 ticks, Dev is moved 3000 blocks toward -Z, and after 920 more ticks
        // the waking line confirms that the survival path was reached.
        assertTrue(GameSession.crash(runDir.resolve("unreadable"), "play", "wait 5", "/herobrine_events trigger nightmare_chase",
                "wait 1000", "/tp ~ ~ ~-3000", "wait 920").contains("[chat Dev] you woken up."));
        assertArrayEquals(record, Files.readAllBytes(unreadable));
    }
}
