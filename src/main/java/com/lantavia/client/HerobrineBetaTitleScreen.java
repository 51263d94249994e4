/*
 * Replaces the title screen with a column of vanilla-style buttons: world selection, multiplayer
 * (through the safety screen unless the player skips it), mod list, options and quit. The
 * background scales a fixed-size image to fit, letterboxes it in black and draws the shared
 * animated static on top. Escape does not close the screen, it does not pause, and its music comes
 * from HerobrineBetaMenuEvents.
 */
package com.lantavia.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.neoforged.neoforge.client.gui.ModListScreen;

public final class HerobrineBetaTitleScreen extends Screen {
    private static final Component TITLE = Component.literal("Herobrine Horror");
    private static final ResourceLocation MAIN_MENU_BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "lantavia", "textures/gui/main_menu_background.png");
    /**
     * The pixel size of the background image, used both for its aspect ratio and as the texture
     * size in blit, so the whole image is drawn.
     */
    private static final int BACKGROUND_WIDTH = 1672;
    private static final int BACKGROUND_HEIGHT = 941;

    public HerobrineBetaTitleScreen() {
        super(TITLE);
    }

    @Override
    protected void init() {
        int centerX = width / 2;
        // Rows are 24 px apart; the last row holds two 98 px buttons with a 4 px gap, matching the
        // 200 px rows above.
        int firstRowY = height / 4 + 48;

        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), button ->
                minecraft.setScreen(new SelectWorldScreen(this)))
                .bounds(centerX - 100, firstRowY, 200, 20)
                .build());

        Button multiplayerButton = addRenderableWidget(Button.builder(Component.literal("Multiplayer"), button ->
                minecraft.setScreen(minecraft.options.skipMultiplayerWarning
                        ? new JoinMultiplayerScreen(this)
                        : new SafetyScreen(this)))
                .bounds(centerX - 100, firstRowY + 24, 200, 20)
                .build());
        // The button stays visible but disabled when the client does not allow multiplayer.
        multiplayerButton.active = minecraft.allowsMultiplayer();

        addRenderableWidget(Button.builder(Component.literal("Mods"), button ->
                minecraft.setScreen(new ModListScreen(this)))
                .bounds(centerX - 100, firstRowY + 48, 200, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), button ->
                minecraft.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(centerX - 100, firstRowY + 72, 98, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"), button -> minecraft.stop())
                .bounds(centerX + 2, firstRowY + 72, 98, 20)
                .build());
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, 0xFF000000);

        // Contain-fit: at 427x240 the scale is min(0.2554, 0.2550) = 0.2550, giving 426x240 at
        // left 0, with black filling any leftover strip.
        float scale = Math.min(width / (float) BACKGROUND_WIDTH, height / (float) BACKGROUND_HEIGHT);
        // Keeps at least 1 px on tiny windows.
        int renderedWidth = Math.max(1, Math.round(BACKGROUND_WIDTH * scale));
        int renderedHeight = Math.max(1, Math.round(BACKGROUND_HEIGHT * scale));
        int left = (width - renderedWidth) / 2;
        int top = (height - renderedHeight) / 2;

        guiGraphics.blit(MAIN_MENU_BACKGROUND, left, top, renderedWidth, renderedHeight,
                0.0F, 0.0F, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        HerobrineBetaMenuEvents.renderStaticOverlay(guiGraphics, width, height);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Pressing Escape leaves this screen open.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not count as a pausing screen.
        return false;
    }

    @Override
    public Music getBackgroundMusic() {
        // Uses the same Music instance that HerobrineBetaMenuEvents forces through the music
        // event.
        return HerobrineBetaMenuEvents.getBackgroundMusic();
    }
}
