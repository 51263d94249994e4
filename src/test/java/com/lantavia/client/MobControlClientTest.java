package com.lantavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.GameSession;
import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.MobControlHerobrinePayload;
import java.nio.file.Path;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobControlClientTest {
    /** Dev plays in creative, so the controlled cows do not fight him. */
    private static final String[] START = {"play", "wait 5", "/gamemode creative", "/summon minecraft:cow 10 64 0", "/summon minecraft:cow 11 64 1",
            "/herobrine_events trigger mob_control", "wait 1"};

    @TempDir
    Path runDir;

    /** Where the client shows the figure, or null. */
    private static Vec3 figure() {
        return Minecraft.getInstance().level.entityList().stream().filter(HerobrineRemotePlayer.class::isInstance).findFirst()
                .map(entity -> entity.position()).orElse(null);
    }

    /** The player steps up to two blocks in front of the figure and looks straight at it. */
    private static String faceFigure() {
        Vec3 at = figure();
        return String.format(Locale.ROOT, "/tp %.2f %.2f %.2f 0 0", at.x, at.y, at.z - 2.0);
    }

    @Test
    void aMeleeHitOnTheFigureIsReportedOncePerPressAndHerobrineRetaliatesWithTheNightmare() {
        String out = GameSession.play(runDir, START);
        out += GameSession.more("render", faceFigure(), "key attack", "wait 1");
        // Held down for three ticks, the button is still one press.
        Minecraft.getInstance().options.keyAttack.setDown(true);
        out += GameSession.more("wait 3");
        Minecraft.getInstance().options.keyAttack.setDown(false);
        out += GameSession.more("wait 62", "render", "wait 100", "quit");

        assertTrue(out.contains("[render] entity Herobrine #"));
        // Two controlled cows, two white eyes each.
        assertTrue(out.contains("[render] debug_filled_box 56 vertices, colour [1.0, 1.0, 1.0, 1.0]"));
        assertEquals(2, GameSession.count(out, "lantavia:mob_control_hit {eventId=1, projectileEntityId=-1}"));
        int struck = out.indexOf("[chat Dev] <Herobrine> how is this possible");
        int weird = out.indexOf("[render] text \"you felt weird\"");
        int warning = out.indexOf("[chat Dev] <Herobrine> you shouldnt have hit me");
        assertTrue(struck > 0 && struck < weird && weird < warning && warning < out.indexOf("[chat Dev] <Herobrine> RUN"));
    }

    @Test
    void theFigureFollowsOnlyItsOwnEventAndAnOwnedArrowCrossingItIsReportedOnce() {
        String out = GameSession.play(runDir, START);
        Vec3 spawned = figure();
        out += GameSession.more(faceFigure(), "wait 12");
        Vec3 moved = figure();
        assertTrue(moved != null && !moved.equals(spawned), "approached, the figure moved with its event");
        out += GameSession.more("/kill @e[type=minecraft:cow]", "wait 2", "render", "/summon minecraft:cow 10 64 0",
                "/herobrine_events trigger mob_control", "wait 1");
        int removed = out.indexOf("[client-entity-] Herobrine #");
        assertTrue(removed > 0 && !out.substring(removed, out.indexOf("Started mob-control event 2")).contains("debug_filled_box"));

        // The first event's removal arrives late, after the second event began.
        ServerPlayer dev = Minecraft.getInstance().player.serverPlayer();
        HerobrineNetwork.sendMobControlHerobrine(dev, 1, MobControlHerobrinePayload.REMOVE, Level.OVERWORLD, Vec3.ZERO);
        GameSession.more("wait 1");
        Vec3 second = figure();
        assertNotNull(second, "a late removal of event 1 leaves event 2's figure");

        // Shot from a bow in the second hotbar slot (the first holds the invitation), facing the figure.
        out = GameSession.more("/give @s minecraft:bow", "key 2", faceFigure(), "key use", "wait 8", "quit");
        assertEquals(1, GameSession.count(out, "lantavia:mob_control_hit {eventId=2, projectileEntityId="));
        assertFalse(out.contains("projectileEntityId=-1"));
    }
}
