// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty SIGNAL_FIRE = BooleanProperty.create("signal_fire");
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    private final int litLight;

    public CampfireBlock(int litLight) {
        // There is no waterlogged property here, unlike the game's campfire.
        super(Properties.of().notFull(), FACING, Direction.NORTH, LIT, true, SIGNAL_FIRE, false);
        this.litLight = litLight;
    }

    @Override
    public int getLightEmission(BlockState state) {
        return state.getValue(LIT) ? litLight : 0;
    }
}
