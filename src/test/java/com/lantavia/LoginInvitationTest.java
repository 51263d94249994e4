package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginInvitationTest {
    private static final Pattern CHEST = Pattern.compile("Created Null invitation for Alex in minecraft:overworld at (-?\\d+), (-?\\d+), (-?\\d+)");

    @TempDir
    Path runDir;

    @Test
    void theFirstLoginGetsTheActiveStateAndOneInvitationDroppedWhenTheInventoryIsFull() {
        // Alex's first login is lost with the unsaved world in a crash, but his playerdata, written when he left, keeps the
        // book and 35 stacks of stone: his next login is a first login with a full inventory.
        String crashed = GameSession.crash(runDir, "play", "join Alex", "server give Alex minecraft:stone 2240", "leave Alex");
        assertTrue(crashed.contains("[item Alex] 1 minecraft:written_book \"The Invitation\" by Null"));

        String output = GameSession.play(runDir, Stream.concat(Stream.of("play"), Stream.of(ShrineActivationTest.SHRINE))
                .toArray(String[]::new));
        long activation = HerobrineWorldData.get(Minecraft.getInstance().getSingleplayerServer()).getOrCreateActivationGameTime(0);
        output += GameSession.more("join Alex", "wait 1");

        assertTrue(output.contains("[packet -> Alex] lantavia:active {active=true, activationGameTime=" + activation + "}"));
        Matcher chest = CHEST.matcher(output);
        assertTrue(chest.find());
        // Alex logs in at the spawn, 0 64 0.
        double distance = Math.hypot(Integer.parseInt(chest.group(1)), Integer.parseInt(chest.group(3)));
        assertTrue(distance >= 32 && distance <= 500, "chest " + distance + " blocks from Alex");
        assertTrue(output.contains("[block-entity minecraft:overworld " + chest.group(1) + " " + chest.group(2) + " " + chest.group(3)
                + "] chest 10: 9 minecraft:gold_block, 12: 1 minecraft:netherrack, 14: 4 minecraft:redstone_torch, 16: 1 minecraft:flint_and_steel"));
        ItemEntity dropped = (ItemEntity) Minecraft.getInstance().getSingleplayerServer().overworld().entityList().stream()
                .filter(ItemEntity.class::isInstance).findFirst().orElseThrow();
        assertEquals("The Invitation", dropped.getItem().get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());
        assertTrue(dropped.getItem().get(DataComponents.WRITTEN_BOOK_CONTENT).pages().get(0).raw().getString()
                .endsWith("X: " + chest.group(1) + "\nY: " + chest.group(2) + "\nZ: " + chest.group(3)));

        String again = GameSession.more("leave Alex", "join Alex", "quit");
        assertEquals(0, GameSession.count(again, "Null invitation"), "never a second invitation in that world");
    }
}
