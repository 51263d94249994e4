// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();
    private ResourceLocation id;

    public static <T extends Item> T register(ResourceLocation id, T item) {
        ((Item) item).id = id;
        BY_ID.put(id, item);
        return item;
    }

    /**
     * An unknown id gives null here, unlike the game's item registry, which gives air.
     */
    public static Item byId(ResourceLocation id) {
        Items.AIR.getClass();
        return BY_ID.get(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
