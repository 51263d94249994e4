/*
 * On a player's first login, places a stocked chest in the overworld and gives the player a
 * written book with its coordinates. Up to 16 random columns 32 to 500 blocks from the player are
 * tried; world spawn is the centre instead when the player is in another dimension. Each try
 * checks distance, world border and build height, prepares the floor and head space, then places
 * and fills the chest. Delivery is recorded per UUID only after a chest exists, so a failed search
 * runs again on the next login.
 */
package com.lantavia;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = LantaVia.MOD_ID)
public final class HerobrineInvitationEvents {
    private static final int MIN_DESTINATION_DISTANCE = 32;
    private static final int MAX_DESTINATION_DISTANCE = 500;
    private static final int DESTINATION_ATTEMPTS = 16;

    private HerobrineInvitationEvents() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        HerobrineWorldData worldData = HerobrineWorldData.get(player.getServer());
        if (worldData.hasReceivedInvitation(player.getUUID())) {
            return;
        }

        ServerLevel level = player.getServer().overworld();
        // The chest always goes in the overworld, so the player's position serves as the centre
        // only when they stand in that level.
        BlockPos destinationOrigin = player.serverLevel() == level
                ? player.blockPosition()
                : level.getSharedSpawnPos();
        BlockPos chestPosition = createInvitationChest(level, player, destinationOrigin);
        // Returning before markInvitationDelivered leaves the player unmarked, so the whole search
        // is repeated on the next login.
        if (chestPosition == null) {
            LantaVia.LOGGER.warn("Could not create a Null invitation destination for {}", player.getGameProfile().getName());
            return;
        }

        ItemStack invitation = createInvitationBook(level, chestPosition);
        // addItem returns false when the book does not fit, and it is then dropped at the player's
        // position.
        if (!player.addItem(invitation)) {
            player.drop(invitation, false);
        }

        worldData.markInvitationDelivered(player.getUUID());
        LantaVia.LOGGER.info("Created Null invitation for {} in {} at {}, {}, {}",
                player.getGameProfile().getName(),
                level.dimension().location(),
                chestPosition.getX(),
                chestPosition.getY(),
                chestPosition.getZ());
    }

    private static BlockPos createInvitationChest(ServerLevel level, ServerPlayer player, BlockPos destinationOrigin) {
        RandomSource random = player.getRandom();
        // A rejected site uses up one attempt. Null after all 16 attempts means no chest was
        // placed.
        for (int attempt = 0; attempt < DESTINATION_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The distance is uniform between 32 and 500. A draw of 0.5 gives 32 + 0.5 × 468 =
            // 266, so with angle 0 the column lies 266 blocks in +X from the origin.
            double distance = MIN_DESTINATION_DISTANCE + random.nextDouble() * (MAX_DESTINATION_DISTANCE - MIN_DESTINATION_DISTANCE);
            // Adding 0.5 measures from the block centre before flooring. With origin x 100 and an
            // offset of -0.3, floor(100.2) gives 100.
            int x = (int) Math.floor(destinationOrigin.getX() + 0.5 + Math.cos(angle) * distance);
            int z = (int) Math.floor(destinationOrigin.getZ() + 0.5 + Math.sin(angle) * distance);
            BlockPos chestPosition = tryPlaceInvitationChest(level, destinationOrigin, x, z);
            if (chestPosition != null) {
                return chestPosition;
            }
        }

        return null;
    }

    private static BlockPos tryPlaceInvitationChest(ServerLevel level, BlockPos destinationOrigin, int x, int z) {
        // The distance is measured again between block centres after flooring. Flooring can move
        // the point by almost a block on each axis, so a sample drawn just above 32 can land under
        // it and is rejected here.
        double actualXOffset = x + 0.5 - (destinationOrigin.getX() + 0.5);
        double actualZOffset = z + 0.5 - (destinationOrigin.getZ() + 0.5);
        double distanceSquared = actualXOffset * actualXOffset + actualZOffset * actualZOffset;
        if (distanceSquared < MIN_DESTINATION_DISTANCE * MIN_DESTINATION_DISTANCE
                || distanceSquared > MAX_DESTINATION_DISTANCE * MAX_DESTINATION_DISTANCE) {
            return null;
        }

        BlockPos columnProbe = new BlockPos(x, destinationOrigin.getY(), z);
        if (!level.getWorldBorder().isWithinBounds(columnProbe)) {
            return null;
        }

        // Load the target chunk so the heightmap lookup is valid
        int chunkX = SectionPos.blockToSectionCoord(x);
        int chunkZ = SectionPos.blockToSectionCoord(z);
        level.getChunk(chunkX, chunkZ);
        // WORLD_SURFACE gives the first position above the highest non-air block, so the chest
        // sits on whatever is on top there. An empty column reports the minimum build height. In
        // that case the origin's Y is used, clamped so the blocks below and above stay inside the
        // world.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        if (y <= level.getMinBuildHeight()) {
            y = Mth.clamp(destinationOrigin.getY(), level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        }

        BlockPos chestPosition = new BlockPos(x, y, z);
        // prepareChestSite may already change the support and head-space blocks, so it runs after
        // the checks that change nothing.
        if (level.isOutsideBuildHeight(chestPosition) || !level.getWorldBorder().isWithinBounds(chestPosition)
                || !prepareChestSite(level, chestPosition)) {
            return null;
        }

        // UPDATE_ALL updates neighbours and sends the change to clients.
        if (!level.setBlock(chestPosition, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL)) {
            return null;
        }

        if (!(level.getBlockEntity(chestPosition) instanceof ChestBlockEntity chest)) {
            // With no chest block entity present after placement, the block is removed and the
            // attempt counts as failed.
            level.removeBlock(chestPosition, false);
            return null;
        }

        fillShrineChest(chest);
        return chestPosition.immutable();
    }

    /**
     * Returns false without editing anything when any of the three positions holds a block entity,
     * or when the chest or head-space block is not replaceable. Otherwise it solidifies the floor
     * and clears the head space, and returns false if either setBlock call fails.
     */
    private static boolean prepareChestSite(ServerLevel level, BlockPos chestPosition) {
        BlockPos supportPosition = chestPosition.below();
        BlockPos abovePosition = chestPosition.above();
        BlockState support = level.getBlockState(supportPosition);
        BlockState target = level.getBlockState(chestPosition);
        BlockState above = level.getBlockState(abovePosition);
        if (level.getBlockEntity(supportPosition) != null
                || level.getBlockEntity(chestPosition) != null
                || level.getBlockEntity(abovePosition) != null
                || !target.canBeReplaced() || !above.canBeReplaced()) {
            return false;
        }

        // A floor that holds fluid or lacks a sturdy top face, such as water, is replaced with
        // mossy cobblestone so the chest has solid support.
        if (!support.getFluidState().isEmpty() || !support.isFaceSturdy(level, supportPosition, Direction.UP)) {
            if (!level.setBlock(supportPosition, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL)) {
                return false;
            }
        }

        // Replaceable blocks above that are not air, such as grass, are cleared to air.
        if (!above.isAir() && !level.setBlock(abovePosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) {
            return false;
        }

        return true;
    }

    /**
     * Slots 10, 12, 14 and 16 are alternate cells in the middle row of a 27-slot chest. setChanged
     * marks the chest so its contents are saved.
     */
    private static void fillShrineChest(ChestBlockEntity chest) {
        chest.setItem(10, new ItemStack(Blocks.GOLD_BLOCK, 9));
        chest.setItem(12, new ItemStack(Blocks.NETHERRACK));
        chest.setItem(14, new ItemStack(Blocks.REDSTONE_TORCH, 4));
        chest.setItem(16, new ItemStack(Items.FLINT_AND_STEEL));
        chest.setChanged();
    }

    /**
     * Builds a two-page book with author Null and generation 0. Its pages give the chest's X, Y
     * and Z and the dimension id, and the final true marks the text as already resolved.
     */
    private static ItemStack createInvitationBook(ServerLevel level, BlockPos chestPosition) {
        String coordinates = "X: " + chestPosition.getX() + "\nY: " + chestPosition.getY() + "\nZ: " + chestPosition.getZ();
        String dimension = "Dimension:\n" + level.dimension().location();
        WrittenBookContent content = new WrittenBookContent(
                Filterable.passThrough("The Invitation"),
                "Null",
                0,
                List.of(
                        Filterable.passThrough(Component.literal("I left something for you.\n\n" + coordinates)),
                        Filterable.passThrough(Component.literal(dimension + "\n\nSee you there."))
                ),
                true
        );

        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, content);
        return book;
    }
}
