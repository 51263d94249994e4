// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A block type: its id, plain shape flags, tags, light and survival rule. */
public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;
    private static final List<Block> IDS = new ArrayList<>();
    private final Properties properties;
    private final BlockState defaultState;
    final Set<TagKey<Block>> tags = new HashSet<>();
    ResourceLocation id;
    Item item;

    /** defaults: property, value, property, value, ... in the order they print. */
    public Block(Properties properties, Object... defaults) {
        this.properties = properties;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (int i = 0; i < defaults.length; i += 2) {
            values.put((Property<?>) defaults[i], (Comparable<?>) defaults[i + 1]);
        }
        this.defaultState = new BlockState(this, values);
        IDS.add(this);
    }

    public static Block byItem(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    /**
     * All states of a block share one id here, while the game gives each state its own.
     */
    public static int getId(BlockState state) {
        return IDS.indexOf(state.getBlock());
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public final Properties properties() {
        return properties;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public Item asItem() {
        return item;
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public int getLightEmission(BlockState state) {
        return properties.light;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public String toString() {
        // This prints the bare id here, while the game wraps it as Block{id}.
        return String.valueOf(id);
    }

    /** Plain shape flags: a full cube with collision unless told otherwise. */
    public static final class Properties {
        public boolean air;
        public boolean replaceable;
        public boolean collision = true;
        public boolean fullCube = true;
        public boolean fluid;
        public boolean flammable;
        public int light;

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            air = true;
            return replaceable().noCollision();
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties noCollision() {
            collision = false;
            fullCube = false;
            return this;
        }

        public Properties notFull() {
            fullCube = false;
            return this;
        }

        public Properties fluid() {
            fluid = true;
            return replaceable().noCollision();
        }

        public Properties flammable() {
            flammable = true;
            return this;
        }

        public Properties light(int level) {
            light = level;
            return this;
        }
    }
}
