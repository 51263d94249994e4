// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in only: a plain vanilla menu with a column of buttons and a way back to the screen it came from. */
public abstract class MenuScreen extends Screen {
    protected final Screen lastScreen;

    protected MenuScreen(String title, Screen lastScreen) {
        super(Component.literal(title));
        this.lastScreen = lastScreen;
    }

    protected void button(String label, Runnable action) {
        addRenderableWidget(Button.builder(Component.literal(label), button -> action.run())
                .bounds(width / 2 - 100, height / 4 + 24 * widgets().size(), 200, 20).build());
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
