package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineTest {
    @TempDir
    Path runDir;

    @Test
    void mistypedCommandsAnswerWithTheParsersErrorAndRunNothing() {
        String output = GameSession.play(runDir, "play",
                "/setblok ~ ~ ~ minecraft:stone",
                "/setblock ~ ~ ~ Stone",
                "/kill @x",
                "/time set soon",
                "/tp ~ ~ ~ 10");
        assertTrue(output.contains("[chat Dev] Unknown or incomplete command, see below for error\n[chat Dev] setblok ~ ~ ~ minecraft:stone<--[HERE]"));
        assertTrue(output.contains("[chat Dev] Invalid ID\n[chat Dev] ...ock ~ ~ ~ Stone<--[HERE]"));
        assertTrue(output.contains("[chat Dev] Unknown selector type '@x'\n[chat Dev] kill @x<--[HERE]"));
        assertTrue(output.contains("[chat Dev] Expected float\n[chat Dev] time set soon<--[HERE]"));
        assertTrue(output.contains("[chat Dev] Incomplete (expected 2 coordinates)\n[chat Dev] ...p ~ ~ ~ 10<--[HERE]"));
        assertFalse(output.contains("Changed the block") || output.contains("[death ") || output.contains("[teleport ") || output.contains("Set the time"));
        assertFalse(output.contains("Exception") || output.contains("unexpected error"));
    }

    @Test
    void relativeTeleportWithRotationReachesTheClientAndStopLeavesTheWorldBeforeTheNextLine() {
        String output = GameSession.play(runDir, "play", "/tp ~1 ~ ~-2 90 ~10", "wait 1");
        assertTrue(output.contains("[teleport Dev] minecraft:overworld 0.5 64.0 0.5 -> minecraft:overworld 1.5 64.0 -1.5"));
        LocalPlayer player = Minecraft.getInstance().player;
        assertEquals(90.0F, player.getYRot());
        assertEquals(10.0F, player.getXRot());

        output = GameSession.play(runDir, "play", "/stop", "/herobrine_events list");
        assertTrue(output.contains("[chat Dev] Stopping the server"));
        assertTrue(output.contains("[save] world saved\n[screen] com.lantavia.client.HerobrineBetaTitleScreen"));
        assertTrue(output.contains("[host] no world is open: /herobrine_events list"));
    }
}
