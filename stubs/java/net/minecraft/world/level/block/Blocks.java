// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block.Properties;

/** The blocks the mod names, plus those its scenarios and the nightmare floor need. */
public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", full(), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block COBBLESTONE = register("cobblestone", full());
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", full());
    public static final Block DEEPSLATE = register("deepslate", full(), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", full());
    public static final Block DIRT = register("dirt", full(), BlockTags.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", full(), BlockTags.DIRT);
    public static final Block COARSE_DIRT = register("coarse_dirt", full(), BlockTags.DIRT);
    public static final Block STONE_BRICKS = register("stone_bricks", full());
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", full());
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", full());
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", full());
    public static final Block NETHER_BRICKS = register("nether_bricks", full());
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", full());
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().flammable()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Properties.of().flammable()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().flammable()));
    public static final Block GOLD_BLOCK = register("gold_block", full());
    public static final Block NETHERRACK = register("netherrack", full(), BlockTags.BASE_STONE_NETHER);
    public static final Block OBSIDIAN = register("obsidian", full());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().light(10)));
    public static final Block GRAVEL = register("gravel", full());
    public static final Block END_STONE = register("end_stone", full());
    public static final Block BEDROCK = register("bedrock", full());
    public static final Block BLACK_CONCRETE = register("black_concrete", full());
    public static final Block GLASS = register("glass", full(), BlockTags.IMPERMEABLE);
    /**
     * This is a plain block here, without the axis property of the game's log.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().flammable()), BlockTags.LOGS, BlockTags.LOGS_THAT_BURN);
    /**
     * This is a plain block here, without the distance and persistent properties of the game's
     * leaves.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().flammable()), BlockTags.LEAVES);
    public static final Block WATER = register("water", new Block(Properties.of().fluid()));
    public static final Block TORCH = register("torch", new TorchBlock(14));
    /**
     * This is a plain block here, without the facing property of the game's wall torch.
     */
    public static final Block WALL_TORCH = register("wall_torch", new Block(Properties.of().noCollision().light(14)));
    public static final Block SOUL_TORCH = register("soul_torch", new TorchBlock(10));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new Block(Properties.of().noCollision().light(10)));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new TorchBlock(7));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(15));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(10));
    public static final Block FIRE = register("fire", new FireBlock());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock());
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new WallBlock());
    public static final Block LIGHT = register("light", new LightBlock());
    public static final Block IRON_BARS = register("iron_bars", new IronBarsBlock());
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock());
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());

    private Blocks() {
    }

    private static Block full() {
        return new Block(Properties.of());
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        block.id = ResourceLocation.withDefaultNamespace(name);
        block.tags.addAll(java.util.List.of(tags));
        // Every block gets its own block item here, fire and water included, while in the game
        // those have none and asItem gives air.
        block.item = Item.register(block.id, new BlockItem(block));
        BY_ID.put(block.id, block);
        return block;
    }

    /**
     * An unknown id gives null here, while the game's block registry gives air.
     */
    public static Block byId(ResourceLocation id) {
        return BY_ID.get(id);
    }
}
