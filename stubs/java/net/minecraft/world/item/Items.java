// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = Blocks.AIR.asItem();
    public static final Item TORCH = Blocks.TORCH.asItem();
    public static final Item FLINT_AND_STEEL = register("flint_and_steel");
    public static final Item WRITTEN_BOOK = register("written_book");
    public static final Item LAVA_BUCKET = register("lava_bucket");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GLOW_BERRIES = register("glow_berries");
    public static final Item MAGMA_CREAM = register("magma_cream");
    public static final Item BOW = register("bow");

    private Items() {
    }

    private static Item register(String name) {
        // Items get no properties here, so flint and steel and the bow lack the durability they
        // have in the game.
        return Item.register(ResourceLocation.withDefaultNamespace(name), new Item());
    }
}
