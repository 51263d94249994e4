// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block together with the values of its properties; equal states compare equal. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    public boolean isAir() {
        return block.properties().air;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    /**
     * Any fluid block gives one shared non-empty state, without Minecraft's fluid type or amount.
     */
    public FluidState getFluidState() {
        return block.properties().fluid ? FluidState.FLOWING : FluidState.EMPTY;
    }

    /**
     * Ignores level, position and face and gives the block's full-cube flag; Minecraft checks that
     * face of the block's shape.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.properties().fullCube;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    /**
     * Only a full cube or no shape here, unlike Minecraft's per-block shapes.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().collision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public int getLightEmission() {
        return block.getLightEmission(this);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        return block + values.entrySet().stream()
                .map(entry -> entry.getKey().getName() + "=" + ((Property) entry.getKey()).getName((Comparable) entry.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
