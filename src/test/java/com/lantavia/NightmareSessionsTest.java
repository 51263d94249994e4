/*
 * Tests nightmare chase sessions: players taken to their arena cell and returned on escape,
 * capture, logout or respawn. Dev's reports go out through the client sender; Alex has no client,
 * so his go to the server handler on the server thread. Each test plays its own named world in the
 * class's shared run directory and follows a session through triggers, reports and saved state.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dev's chase reports go by the client's own sender, as its chase sends them. */
class NightmareSessionsTest {
    /**
     * Static, so all tests share one run directory; each uses its own world name after play.
     */
    @TempDir
    static Path runDir;

    private static ServerPlayer player(String name) {
        return Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayerByName(name);
    }

    /**
     * A wait of two ticks lets the server receive and handle the report.
     */
    private static String report(int action) {
        HerobrineNetwork.sendNightmareState(action);
        return GameSession.more("wait 2");
    }

    /** A joined player has no client: its report goes to the server's handler for the payload. */
    private static String report(ServerPlayer player, int action) {
        // Runs the handler on the server thread through submit, then waits a tick for it.
        player.getServer().submit(() -> HerobrineNightmareSessions.handle(player, new NightmareChaseStatePayload(action)));
        return GameSession.more("wait 1");
    }

    @Test
    void aChaseTakesThePlayerToTheirCellUntilEscapedOrCaught() throws Exception {
        // Dev's yaw 90 and pitch 30 are recorded here to check the return.
        GameSession.play(runDir, "play chase", "/tp 5 64 5 90 30", "/herobrine_events nightmare_chase", "wait 80");
        ServerPlayer dev = player("Dev");
        assertEquals(HerobrineNightmareArena.destination(dev.getUUID()), dev.position(), "in the nightmare, at Dev's cell");
        assertEquals(0.0F, dev.getXRot(), "facing level");

        report(NightmareChaseStatePayload.ESCAPED);
        // Escape returns Dev to the exact position, yaw and pitch from before.
        assertEquals(List.of(new Vec3(5, 64, 5), 90.0F, 30.0F), List.of(dev.position(), dev.getYRot(), dev.getXRot()));
        assertTrue(Files.readString(runDir.resolve("config/lantavia/returning_players.dat")).contains(dev.getUUID().toString()));
        // The final event start is the game time when the report arrived, two ticks back.
        assertEquals(dev.level().getGameTime() - 2, HerobrineWorldData.get(dev.getServer()).getFinalEventStartGameTime());

        GameSession.more("join Alex", "server tp Alex 8 64 8", "/herobrine_events nightmare_chase Alex");
        ServerPlayer alex = player("Alex");
        report(alex, NightmareChaseStatePayload.STARTED);
        assertEquals(HerobrineDimensions.NIGHTMARE, alex.level().dimension());
        String caught = report(alex, NightmareChaseStatePayload.HIT);
        assertEquals(new Vec3(8, 64, 8), alex.position());
        // Capture saves the world before telling Alex the save is done.
        int saved = caught.indexOf("[save] world saved");
        assertTrue(saved > 0 && caught.indexOf("[packet -> Alex] lantavia:nightmare_save_complete {saved=true}") > saved);
        GameSession.more("quit");
    }

    @Test
    void startsNeedHerobrineOrARecentTriggerAndLogoutOrRespawnReturn() {
        GameSession.play(runDir, "play starts", "join Alex", "server tp Alex 8 64 8");
        ServerPlayer dev = player("Dev");
        ServerPlayer alex = player("Alex");
        // Without Herobrine active or a trigger, Dev's start is refused.
        assertTrue(report(NightmareChaseStatePayload.STARTED).contains("Ignored unauthorized nightmare start from Dev"));
        GameSession.more("/herobrine_events nightmare_chase Alex", "wait 201");
        report(alex, NightmareChaseStatePayload.STARTED);
        // A start 201 waited ticks after the trigger is refused; one after 200, below, is
        // accepted.
        assertEquals(Level.OVERWORLD, alex.level().dimension(), "the trigger's window has passed");
        GameSession.more("/herobrine_events nightmare_chase Alex", "wait 200");
        report(alex, NightmareChaseStatePayload.STARTED);
        assertEquals(HerobrineDimensions.NIGHTMARE, alex.level().dimension());
        // Logging out from the nightmare puts Alex back where he started.
        assertTrue(GameSession.more("leave Alex").contains("-> minecraft:overworld 8.0 64.0 8.0"));

        assertTrue(report(7).contains("Ignored unknown nightmare chase action 7 from Dev"));
        for (int action : new int[] {NightmareChaseStatePayload.ESCAPED, NightmareChaseStatePayload.HIT}) {
            // Escape and capture without an active session are both ignored.
            assertTrue(report(action).contains("Ignored nightmare completion from Dev without an active nightmare session"));
        }

        // Activating the shrine makes Herobrine active, so a later start needs no trigger.
        GameSession.more(ShrineActivationTest.SHRINE);
        GameSession.more("/tp 5 64 5");
        report(NightmareChaseStatePayload.STARTED);
        assertEquals(HerobrineDimensions.NIGHTMARE, dev.level().dimension(), "an active Herobrine needs no trigger");
        String respawned = GameSession.more("/kill", "wait 30", "quit");
        // The return to 5 64 5 must come after the death, once Dev has respawned at the spawn.
        assertTrue(respawned.indexOf("[teleport Dev] minecraft:overworld 0.5 64.0 0.5 -> minecraft:overworld 5.0 64.0 5.0") > respawned.indexOf("[death Dev]"));
    }

    @Test
    void aLoginInsideTheNightmareWithoutASessionLandsAtTheSpawn() {
        // save-all puts Dev's player data into the nightmare; the crash then ends the session
        // record.
        GameSession.crash(runDir, "play orphan", "/tp 5 64 5", "/herobrine_events nightmare_chase", "wait 5", "server save-all");
        // Rejoining lands Dev at the world spawn with a recovery warning.
        assertTrue(GameSession.play(runDir, "play orphan", "quit").contains("-> minecraft:overworld 0.5 64.0 0.5\n"
                + "[main] WARN lantavia - Recovered Dev from an orphaned nightmare dimension session"));
    }
}
