// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    public LightBlock() {
        // Only level here; Minecraft's light block also has waterlogged.
        super(Properties.of().replaceable().noCollision(), LEVEL, 15);
    }

    @Override
    public int getLightEmission(BlockState state) {
        return state.getValue(LEVEL);
    }
}
