package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.NightmareChaseStatePayload;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's chase reports are sent by the client's own sender, as its chase would send them. */
class NightmareSessionsTest {
    @TempDir
    static Path runDir;

    private static ServerPlayer player(String name) {
        return Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayerByName(name);
    }

    private static String report(int action) {
        HerobrineNetwork.sendNightmareState(action);
        return GameSession.more("wait 2");
    }

    /** A joined player has no client: its report goes straight to the server's handler for the payload. */
    private static String report(ServerPlayer player, int action) {
        player.getServer().enqueue(() -> HerobrineNightmareSessions.handle(player, new NightmareChaseStatePayload(action)));
        return GameSession.more("wait 1");
    }

    @Test
    void aTriggeredChaseTakesThePlayerToTheirCellAndEscapingOrBeingCaughtBringsThemBack() throws Exception {
        GameSession.play(runDir, "play chase", "/tp 5 64 5 90 30", "/herobrine_events nightmare_chase", "wait 80");
        ServerPlayer dev = player("Dev");
        assertEquals(HerobrineDimensions.NIGHTMARE, dev.level().dimension());
        assertEquals(HerobrineNightmareArena.destination(dev.getUUID()), dev.position());
        assertEquals(0.0F, dev.getXRot(), "facing level");

        String escaped = report(NightmareChaseStatePayload.ESCAPED);
        assertTrue(escaped.contains(" -> minecraft:overworld 5.0 64.0 5.0"));
        assertEquals(new Vec3(5, 64, 5), dev.position());
        assertEquals(90.0F, dev.getYRot());
        assertEquals(30.0F, dev.getXRot());
        assertTrue(Files.readString(runDir.resolve("config/lantavia/returning_players.dat")).contains(dev.getUUID().toString()));
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        assertEquals(server.overworld().getGameTime() - 2, HerobrineWorldData.get(server).getFinalEventStartGameTime());

        GameSession.more("join Alex", "server tp Alex 8 64 8", "/herobrine_events nightmare_chase Alex");
        ServerPlayer alex = player("Alex");
        report(alex, NightmareChaseStatePayload.STARTED);
        assertEquals(HerobrineDimensions.NIGHTMARE, alex.level().dimension());
        String caught = report(alex, NightmareChaseStatePayload.HIT);
        assertTrue(caught.contains("[teleport Alex] lantavia:nightmare"));
        assertEquals(new Vec3(8, 64, 8), alex.position());
        int saved = caught.indexOf("[save] world saved");
        assertTrue(saved > 0 && caught.indexOf("[packet -> Alex] lantavia:nightmare_save_complete {saved=true}") > saved);
        GameSession.more("quit");
    }

    @Test
    void aStartIsAcceptedOnlyWhileActiveOrWithin200TicksOfATriggerAndStrayReportsAreIgnored() {
        GameSession.play(runDir, "play starts", "join Alex");
        ServerPlayer dev = player("Dev");
        ServerPlayer alex = player("Alex");
        assertTrue(report(NightmareChaseStatePayload.STARTED).contains("Ignored unauthorized nightmare start from Dev"));
        GameSession.more("/herobrine_events nightmare_chase Alex", "wait 201");
        report(alex, NightmareChaseStatePayload.STARTED);
        assertEquals(Level.OVERWORLD, alex.level().dimension(), "the trigger's window has passed");
        GameSession.more("/herobrine_events nightmare_chase Alex", "wait 200");
        report(alex, NightmareChaseStatePayload.STARTED);
        assertEquals(HerobrineDimensions.NIGHTMARE, alex.level().dimension());

        assertTrue(report(7).contains("Ignored unknown nightmare chase action 7 from Dev"));
        assertTrue(report(NightmareChaseStatePayload.ESCAPED).contains("Ignored nightmare completion from Dev without an active nightmare session"));
        assertTrue(report(NightmareChaseStatePayload.HIT).contains("Ignored nightmare completion from Dev without an active nightmare session"));
        assertEquals(Level.OVERWORLD, dev.level().dimension());

        GameSession.more(ShrineActivationTest.SHRINE);
        report(NightmareChaseStatePayload.STARTED);
        assertEquals(HerobrineDimensions.NIGHTMARE, dev.level().dimension(), "an active Herobrine needs no trigger");
        GameSession.more("quit");
    }

    @Test
    void logoutAndRespawnReturnThePlayerAndALoginInsideWithoutASessionLandsAtTheSpawn() {
        GameSession.play(runDir, "play returns", "/tp 5 64 5", "join Alex", "server tp Alex 8 64 8", "/herobrine_events nightmare_chase Alex");
        report(player("Alex"), NightmareChaseStatePayload.STARTED);
        String left = GameSession.more("leave Alex");
        assertTrue(left.contains("[teleport Alex] lantavia:nightmare 630784.5 65.0 -712703.5 -> minecraft:overworld 8.0 64.0 8.0"));

        String respawned = GameSession.more("/herobrine_events nightmare_chase", "wait 80", "/kill", "wait 30", "quit");
        int death = respawned.indexOf("[death Dev]");
        assertTrue(death > 0 && respawned.indexOf("[teleport Dev] minecraft:overworld 0.5 64.0 0.5 -> minecraft:overworld 5.0 64.0 5.0") > death);

        GameSession.crash(runDir, "play orphan", "/tp 5 64 5", "/herobrine_events nightmare_chase", "wait 5", "server save-all");
        String login = GameSession.play(runDir, "play orphan", "quit");
        assertTrue(login.contains("[teleport Dev] lantavia:nightmare -999423.5 65.0 1785856.5 -> minecraft:overworld 0.5 64.0 0.5"));
        assertTrue(login.contains("Recovered Dev from an orphaned nightmare dimension session"));
    }
}
