/*
 * Makes Alex an existing player whom the world has no record of, activates the shrine, then has
 * him join, checking the state packet, the invitation chest placed 32 to 500 blocks away and its
 * contents. The book goes onto the ground as an item entity, and rejoining brings no second
 * invitation.
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginInvitationTest {
    @TempDir
    Path runDir;

    @Test
    void aFirstLoginGetsTheStateAndOneInvitationEvenWithAFullInventory() {
        // The crash loses the world's record of Alex's first login, not his playerdata (the book, 35 stacks of stone).
        GameSession.crash(runDir, "play", "join Alex", "server give Alex minecraft:stone 2240", "leave Alex");
        // Each more call continues the same loaded world; Alex joins only after the shrine is
        // active.
        String output = GameSession.play(runDir, "play") + GameSession.more(ShrineActivationTest.SHRINE) + GameSession.more("join Alex");
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        // The activation time in the packet must equal the one in the world data.
        assertTrue(output.contains("[packet -> Alex] lantavia:active {active=true, activationGameTime="
                + HerobrineWorldData.get(server).getOrCreateActivationGameTime(0) + "}"));
        Matcher chest = Pattern.compile("Created Null invitation for Alex in minecraft:overworld at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(output);
        assertTrue(chest.find());
        double distance = Math.hypot(Integer.parseInt(chest.group(1)), Integer.parseInt(chest.group(3)));
        assertTrue(distance >= 32 && distance <= 500, distance + " blocks from Alex at 0 64 0");
        // Slot 10 holds 9 gold blocks, 12 one netherrack, 14 four redstone torches and 16 the
        // flint and steel.
        assertTrue(output.contains(chest.group(1) + " " + chest.group(2) + " " + chest.group(3) + "] chest 10: 9 minecraft:gold_block, "
                + "12: 1 minecraft:netherrack, 14: 4 minecraft:redstone_torch, 16: 1 minecraft:flint_and_steel"));
        // Stone at 2240 is 35 stacks of 64, which with the book fills 36 inventory slots, so the
        // invitation book is dropped.
        ItemEntity dropped = (ItemEntity) server.overworld().entityList().stream().filter(ItemEntity.class::isInstance).findFirst().orElseThrow();
        assertEquals("The Invitation", dropped.getItem().get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());

        // Leaving and joining again in the same world must not create another chest.
        assertFalse(GameSession.more("leave Alex", "join Alex", "quit").contains("Null invitation"), "never a second one in that world");
    }
}
