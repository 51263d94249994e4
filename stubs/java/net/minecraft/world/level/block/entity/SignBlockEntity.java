// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block.entity;

import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    public boolean updateText(UnaryOperator<SignText> updater, boolean front) {
        if (front) {
            frontText = updater.apply(frontText);
        } else {
            backText = updater.apply(backText);
        }
        // Always true here, with no update call; Minecraft returns false for unchanged text.
        return true;
    }

    @Override
    protected String describe() {
        return "sign front " + frontText + " back " + backText;
    }
}
