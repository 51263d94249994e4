package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path runDir;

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
}
