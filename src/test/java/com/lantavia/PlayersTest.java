package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.HostOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayersTest {
    @TempDir
    Path runDir;

    @Test
    void joiningChattingDyingAndLeavingFireTheirEventsAndChatReachesEveryone() {
        List<String> events = new ArrayList<>();
        for (Class<? extends LivingEvent> type : List.of(PlayerEvent.PlayerLoggedInEvent.class, PlayerEvent.PlayerLoggedOutEvent.class,
                PlayerEvent.PlayerRespawnEvent.class, LivingDeathEvent.class)) {
            NeoForge.EVENT_BUS.addListener(type, event -> events.add(type.getSimpleName() + " " + HostOutput.name(event.getEntity())));
        }
        NeoForge.EVENT_BUS.addListener((ServerChatEvent event) -> events.add("ServerChatEvent " + event.getUsername()));

        String output = GameSession.play(runDir, "play", "join Alex", "as Alex hello", "/kill Alex", "wait 20", "leave Alex");
        assertEquals(List.of("PlayerLoggedInEvent Dev", "PlayerLoggedInEvent Alex", "ServerChatEvent Alex", "LivingDeathEvent Alex",
                "PlayerRespawnEvent Alex", "PlayerLoggedOutEvent Alex"), events);
        assertTrue(output.contains("[chat Dev] <Alex> hello\n[chat Alex] <Alex> hello"));
        assertTrue(output.contains("[health Alex] 0.0 -> 20.0\n[teleport Alex] minecraft:overworld 0.5 64.0 0.5 -> minecraft:overworld 0.5 64.0 0.5"));
        assertTrue(output.contains("[chat Dev] Alex left the game\n[tab Dev] - Alex"));
    }
}
