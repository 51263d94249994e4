/*
 * Tests the mob_control encounter between Dev and the joined players Alex and Bob. A session
 * starts the encounter, then GameSession.more keeps the same world going while the tests read
 * where the figure stands from Alex's packets, move Dev relative to it, and send hit reports
 * straight from the client. The first test follows mobs turning hostile, the figure moving away, a
 * hit and the retaliation; the second tries each kind of invalid hit before a valid one.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.network.HerobrineNetwork;
import com.lantavia.network.MobControlHitPayload;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobControlTest {
    private static final String FAILURE = "[chat Dev] Could not trigger mob_control; another control encounter is active";
    /**
     * Groups 1 to 3 are the x, y and z Alex receives for encounter 1 in a spawn (action 0) or move
     * (action 1) packet.
     */
    private static final Pattern FIGURE = Pattern.compile("-> Alex\\] lantavia:mob_control_herobrine \\{eventId=1, action=[01], \\S+ x=(\\S+), y=(\\S+), z=([^}]+)");

    @TempDir
    Path runDir;

    /** Where Alex was last told the figure stands. */
    private static Vec3 figure(String output) {
        // Each match overwrites the last, so the latest position wins; with no match the result is
        // null.
        Vec3 position = null;
        for (Matcher matcher = FIGURE.matcher(output); matcher.find(); ) {
            position = new Vec3(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)), Double.parseDouble(matcher.group(3)));
        }
        return position;
    }

    /** The player, this many blocks west of the figure, looking east at it. */
    private static String westOf(Vec3 figure, double blocks) {
        // Yaw -90 faces east (+x), straight at the figure, at pitch 0.
        return "/tp " + (figure.x - blocks) + " " + figure.y + " " + figure.z + " -90 0";
    }

    @Test
    void friendlyMobsNearHerobrineTurnOnThePlayersUntilGone() {
        // Dev is creative and Alex survival, so Alex is the player the mobs attack; Bob, 300
        // blocks away, is out of range.
        String start = GameSession.play(runDir, "play", "join Alex", "join Bob", "server tp Bob 300 64 0", "/gamemode creative", "wait 5",
                "/herobrine_events mob_control", "/summon minecraft:cow 12 64 0", "/summon minecraft:villager 13 64 1",
                "/summon minecraft:zombie 10 64 -2", "/herobrine_events mob_control", "/herobrine_events mob_control", "wait 40");
        // The first call finds no friendly mob and the third finds an encounter already running.
        assertEquals(2, GameSession.count(start, FAILURE), "with no friendly mob near, and with an encounter running");
        assertEquals(2, GameSession.count(start, "] minecraft:generic.max_health"), "+25% for the cow and the villager, not the zombie");
        // Alex goes from 20 to 17 health.
        assertTrue(start.contains("[health Alex] 20.0 -> 17.0"), "the mobs hurt the nearest survival player for 3");
        assertEquals(2, GameSession.count(start, "[packet -> Alex] lantavia:mob_control_herobrine {eventId=1, action=0,"), "sent and resynced");
        assertEquals(4, GameSession.count(start, "[packet -> Alex] lantavia:controlled_mob_state {dimension=minecraft:overworld, entityId="));
        // Bob, out of range, gets removal packets (action 2) instead.
        assertEquals(2, GameSession.count(start, "[packet -> Bob] lantavia:mob_control_herobrine {eventId=1, action=2,"), "out of range: removed");

        Vec3 spawned = figure(start);
        String moved = GameSession.more(westOf(spawned, 2), "wait 10", "/kill @e[type=minecraft:villager]");
        Vec3 relocated = figure(moved);
        // Standing 2 blocks away makes the figure move 10 blocks horizontally, within 1 block.
        assertEquals(10.0, relocated.subtract(spawned).horizontalDistance(), 1.0, "standing close moves it 10 away");
        assertTrue(moved.matches("(?s).*-> Alex\\] lantavia:controlled_mob_state \\S+ entityId=\\d+, controlled=false.*"), "the dead villager is dropped");

        // The melee swing at 2 blocks gets the figure's answer within 29 ticks.
        String hit = GameSession.more(westOf(relocated, 2), "key attack", "wait 29");
        assertTrue(hit.contains("<Herobrine> how is this possible"), "the client reported the melee hit");
        // One more tick makes 30 after the hit and 34 more reach 64; killing the cow then removes
        // the last controlled mob.
        String retaliation = GameSession.more("wait 1", "wait 34", "/kill @e[type=minecraft:cow]", "wait 1", "quit");
        assertTrue(retaliation.startsWith("[chat Dev] <Herobrine> THATS IT YOUR COMING WITH ME"), "at tick 30");
        assertTrue(retaliation.contains("[teleport Dev] minecraft:overworld"), "into the nightmare at tick 64");
        assertTrue(retaliation.contains("[packet -> Alex] lantavia:mob_control_herobrine {eventId=1, action=2,"), "all mobs gone");
    }

    @Test
    void onlyAValidHitStartsTheRetaliation() {
        // Both players are creative here, so no mob attack changes the state.
        Vec3 at = figure(GameSession.play(runDir, "play", "join Alex", "server gamemode creative Alex", "/gamemode creative",
                "wait 5", "/summon minecraft:cow 12 64 0", "/herobrine_events mob_control"));
        ServerPlayer dev = Minecraft.getInstance().player.serverPlayer();
        // Five blocks is out of reach; event id 2 is not the running encounter.
        String rejected = GameSession.more(westOf(at, 5)) + hit(1, MobControlHitPayload.MELEE);
        rejected += GameSession.more(westOf(at, 2)) + hit(2, MobControlHitPayload.MELEE);
        Arrow foreign = arrow(dev.getServer().getPlayerList().getPlayerByName("Alex"), at);
        rejected += GameSession.more("wait 1") + hit(1, foreign.getId());
        // Stone at head height one block west of the figure stands between Dev, 2 blocks west, and
        // the figure.
        dev.level().setBlock(BlockPos.containing(at.x - 1, at.y + 1, at.z), Blocks.STONE.defaultBlockState(), 3);
        rejected += hit(1, MobControlHitPayload.MELEE);
        assertFalse(rejected.contains("how is this possible"), "out of reach, another event, another's arrow, through a wall");

        Arrow own = arrow(dev, at);
        // Only Dev's own arrow, with nothing in the way, brings the answer.
        assertTrue((GameSession.more("wait 1") + hit(1, own.getId()) + GameSession.more("quit")).contains("how is this possible"));
    }

    private static String hit(int eventId, int projectileEntityId) {
        // Sent as Dev's client would send it; the tick after gives the server time to handle it.
        HerobrineNetwork.sendMobControlHit(eventId, projectileEntityId);
        return GameSession.more("wait 1");
    }

    /** An arrow of the shooter flying south, from 2 blocks north of the figure, through its chest. */
    private static Arrow arrow(ServerPlayer shooter, Vec3 figure) {
        // Placed at the figure's x, 1.2 above its feet and 2 blocks north, moving 1.5 blocks per
        // tick south along +z.
        Arrow arrow = EntityType.ARROW.create(shooter.level());
        arrow.setOwner(shooter);
        arrow.moveTo(figure.x, figure.y + 1.2, figure.z - 2, 0, 0);
        arrow.setDeltaMovement(new Vec3(0, 0, 1.5));
        shooter.level().addFreshEntity(arrow);
        return arrow;
    }
}
