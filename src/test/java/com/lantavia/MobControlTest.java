package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.MobControlHitPayload;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobControlTest {
    private static final String FAILURE = "Could not trigger mob_control; another control encounter is active, or no friendly mob and safe Herobrine position were found within 32 blocks.";
    private static final Pattern FIGURE = Pattern.compile("\\[packet -> Alex\\] lantavia:mob_control_herobrine \\{eventId=1, action=([01]), dimension=minecraft:overworld, x=(-?[\\d.]+), y=(-?[\\d.]+), z=(-?[\\d.]+)\\}");

    @TempDir
    Path runDir;

    /** The last figure position Alex was sent: where it stands. */
    private static double[] figure(String output) {
        Matcher matcher = FIGURE.matcher(output);
        double[] position = null;
        while (matcher.find()) {
            position = new double[] {Double.parseDouble(matcher.group(2)), Double.parseDouble(matcher.group(3)), Double.parseDouble(matcher.group(4))};
        }
        return position;
    }

    /** Two blocks west of the figure, looking east at it. */
    private static String besideFigure(double[] figure) {
        return String.format(Locale.ROOT, "/tp %.1f %.1f %.1f -90 0", figure[0] - 2, figure[1], figure[2]);
    }

    @Test
    void friendlyMobsNearHerobrineTurnOnThePlayersUntilGoneAndAHitStartsTheRetaliation() {
        String start = GameSession.play(runDir, "play", "join Alex", "join Bob", "server tp Bob 300 64 0", "/gamemode creative", "wait 5",
                "/herobrine_events mob_control",
                "/summon minecraft:cow 12 64 0", "/summon minecraft:villager 13 64 1", "/summon minecraft:zombie 10 64 -2",
                "/herobrine_events mob_control", "/herobrine_events mob_control", "wait 40");
        assertEquals(FAILURE, lines(start, "[chat Dev] Could not trigger mob_control")[0], "no friendly mob near");
        Matcher summoned = Pattern.compile("Summoned new minecraft:villager #(\\d+)").matcher(start);
        assertTrue(summoned.find());
        String villager = summoned.group(1);
        assertTrue(start.contains("[attribute minecraft:villager #" + villager + "] minecraft:generic.max_health 20.0 -> 25.0"));
        assertTrue(start.matches("(?s).*\\[attribute minecraft:cow #\\d+\\] minecraft:generic.max_health 10.0 -> 12.5.*"));
        assertFalse(start.contains("[attribute minecraft:zombie"), "a monster is not controlled");
        assertEquals(2, GameSession.count(start, "[chat Dev] " + FAILURE), "a second trigger while one runs fails");
        assertTrue(start.contains("[health Alex] 20.0 -> 17.0"), "the mobs hurt the nearest survival player for 3");
        assertEquals(2, GameSession.count(start, "[packet -> Alex] lantavia:mob_control_herobrine {eventId=1, action=0,"), "sent and resynced");
        assertEquals(2, GameSession.count(start, "[packet -> Alex] lantavia:controlled_mob_state {dimension=minecraft:overworld, entityId=" + villager + ", controlled=true}"));
        assertEquals(2, GameSession.count(start, "[packet -> Bob] lantavia:mob_control_herobrine {eventId=1, action=2,"), "out of range");
        assertEquals(2, GameSession.count(start, "[packet -> Bob] lantavia:controlled_mob_state {dimension=minecraft:overworld, entityId=" + villager + ", controlled=false}"));

        double[] spawned = figure(start);
        String moved = GameSession.more(besideFigure(spawned), "wait 10", "/kill @e[type=minecraft:villager]");
        double[] relocated = figure(moved);
        assertTrue(moved.contains("action=1"));
        assertEquals(10.0, Math.hypot(relocated[0] - spawned[0], relocated[2] - spawned[2]), 1.0, "standing close moves it 10 away");
        assertTrue(moved.contains("[packet -> Alex] lantavia:controlled_mob_state {dimension=minecraft:overworld, entityId=" + villager + ", controlled=false}"));

        String hit = GameSession.more(besideFigure(relocated), "key attack", "wait 29");
        assertTrue(hit.contains("[packet -> server] lantavia:mob_control_hit {eventId=1, projectileEntityId=-1}"));
        assertTrue(hit.contains("[chat Alex] <Herobrine> how is this possible"));
        assertFalse(hit.contains("THATS IT"));
        String retaliation = GameSession.more("wait 1", "wait 20", "wait 14", "/kill @e[type=minecraft:cow]", "wait 1", "quit");
        assertTrue(retaliation.startsWith("[chat Dev] <Herobrine> THATS IT YOUR COMING WITH ME"), "at tick 30");
        assertTrue(retaliation.contains("[packet -> server] lantavia:nightmare_chase_state {action=0}"), "the nightmare chase at tick 64");
        assertTrue(retaliation.contains("[teleport Dev] minecraft:overworld"));
        assertTrue(retaliation.contains("[packet -> Alex] lantavia:mob_control_herobrine {eventId=1, action=2,"), "all mobs gone: removed");
        assertTrue(retaliation.contains("Finished mob-control event 1"));
    }

    private static String[] lines(String output, String start) {
        return output.lines().filter(line -> line.startsWith(start)).map(line -> line.substring(line.indexOf(']') + 2)).toArray(String[]::new);
    }

    @Test
    void onlyAHitOnThisEncounterWithinReachAndSightOrByAnArrowOfTheReporterStartsTheRetaliation() {
        double[] at = figure(GameSession.play(runDir, "play", "join Alex", "server gamemode creative Alex", "/gamemode creative",
                "wait 5", "/summon minecraft:cow 12 64 0", "/herobrine_events mob_control"));
        ServerPlayer dev = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayerByName("Dev");
        ServerPlayer alex = dev.getServer().getPlayerList().getPlayerByName("Alex");
        String rejected = GameSession.more(String.format(Locale.ROOT, "/tp %.1f %.1f %.1f -90 0", at[0] - 5, at[1], at[2]))
                + hit(1, MobControlHitPayload.MELEE);
        rejected += GameSession.more(besideFigure(at)) + hit(2, MobControlHitPayload.MELEE);
        Arrow foreign = arrow(alex, at);
        rejected += GameSession.more("wait 1") + hit(1, foreign.getId());
        rejected += GameSession.more(String.format(Locale.ROOT, "/setblock %d %d %d minecraft:stone",
                (int) Math.floor(at[0] - 1), (int) at[1] + 1, (int) Math.floor(at[2]))) + hit(1, MobControlHitPayload.MELEE);
        assertFalse(rejected.contains("how is this possible"), "out of reach, another encounter, another's arrow, through a wall");

        Arrow arrow = arrow(dev, at);
        String struck = GameSession.more("wait 3", "quit");
        assertTrue(struck.contains("[packet -> server] lantavia:mob_control_hit {eventId=1, projectileEntityId=" + arrow.getId() + "}"),
                "the client reports its arrow");
        assertEquals(1, GameSession.count(struck, "[chat Dev] <Herobrine> how is this possible"));
    }

    private static String hit(int eventId, int projectileEntityId) {
        HerobrineNetwork.sendMobControlHit(eventId, projectileEntityId);
        return GameSession.more("wait 1");
    }

    /** An arrow of the shooter flying south, from 2 blocks north of the figure, through its chest. */
    private static Arrow arrow(ServerPlayer shooter, double[] figure) {
        Arrow arrow = EntityType.ARROW.create(shooter.level());
        arrow.setOwner(shooter);
        arrow.moveTo(figure[0], figure[1] + 1.2, figure[2] - 2, 0, 0);
        arrow.setDeltaMovement(new Vec3(0, 0, 1.5));
        shooter.level().addFreshEntity(arrow);
        return arrow;
    }
}
