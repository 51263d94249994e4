// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {
    public IronBarsBlock() {
        super(Properties.of().notFull());
    }
}
