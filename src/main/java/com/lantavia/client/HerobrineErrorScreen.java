/*
 * Shows a full-screen fake error popup that doesn't pause the game and ignores Escape, so its
 * Close button, which opens HerobrineBetaTitleScreen, is the only way out. init and render each
 * compute the same centred layout on their own (width min(420, screen width - 24), height 178), so
 * a layout change must be made in both. tick advances age, which reseeds the background static,
 * and re-checks whether the level has been left so the button can be enabled.
 */
package com.lantavia.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HerobrineErrorScreen extends Screen {
    private static final Component TITLE = Component.literal("herobrine.txt - java_broken");
    private static final Component ERROR_NAME = Component.literal("herobrine.err");
    private static final Component DISCONNECTED = Component.literal("Minecraft has disconnected from the world.");
    private static final Component MESSAGE = Component.literal("join back im waiting");

    private int age;
    private Button closeButton;

    public HerobrineErrorScreen() {
        super(TITLE);
    }

    @Override
    protected void init() {
        // The 24 leaves 12 px each side; e.g. a 320-wide screen gives a 296-wide popup at left 12.
        int popupWidth = Math.min(420, this.width - 24);
        int popupHeight = 178;
        int left = (this.width - popupWidth) / 2;
        int top = (this.height - popupHeight) / 2;
        // The button ends 16 px from the popup's right edge and 10 px above its bottom (top + 148
        // + 20 = top + 168).
        this.closeButton = addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.minecraft.setScreen(new HerobrineBetaTitleScreen()))
                .bounds(left + popupWidth - 92, top + popupHeight - 30, 76, 20)
                .build());
        // Run at once so the first frame already shows the right label and state.
        updateCloseButton();
    }

    @Override
    public void tick() {
        this.age++;
        updateCloseButton();
    }

    // The button stays disabled until the client has left the level
    private void updateCloseButton() {
        // Guards calls that come before init has created the button.
        if (this.closeButton == null || this.minecraft == null) {
            return;
        }

        // A null level means the client has left the world; until then the button reads
        // "Saving..." and can't be clicked.
        boolean finishedSaving = this.minecraft.level == null;
        this.closeButton.active = finishedSaving;
        this.closeButton.setMessage(Component.literal(finishedSaving ? "Close" : "Saving..."));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int popupWidth = Math.min(420, this.width - 24);
        int popupHeight = 178;
        int left = (this.width - popupWidth) / 2;
        int top = (this.height - popupHeight) / 2;

        // An opaque fill covers the whole screen in place of the usual background.
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF020202);
        renderBackgroundStatic(guiGraphics, left, top, popupWidth, popupHeight);

        // Layered fills: a 3 px dark frame, a 1 px dark-red border, a light body, then a 24 px
        // title bar with a 4 px red stripe on its left.
        guiGraphics.fill(left - 3, top - 3, left + popupWidth + 3, top + popupHeight + 3, 0xFF171717);
        guiGraphics.fill(left - 1, top - 1, left + popupWidth + 1, top + popupHeight + 1, 0xFF8B0000);
        guiGraphics.fill(left, top, left + popupWidth, top + popupHeight, 0xFFE8E8E8);
        guiGraphics.fill(left, top, left + popupWidth, top + 24, 0xFF320000);
        guiGraphics.fill(left, top, left + 4, top + 24, 0xFFE00000);
        guiGraphics.drawString(this.font, TITLE, left + 10, top + 8, 0xFFFFFFFF, false);

        int iconX = left + 18;
        int iconY = top + 49;
        guiGraphics.fill(iconX, iconY, iconX + 34, iconY + 34, 0xFFB00000);
        guiGraphics.drawCenteredString(this.font, "X", iconX + 17, iconY + 13, 0xFFFFFFFF);

        int textX = left + 66;
        int textWidth = Math.max(40, popupWidth - 82);
        guiGraphics.drawString(this.font, ERROR_NAME, textX, top + 47, 0xFF9D0000, false);
        guiGraphics.drawWordWrap(this.font, DISCONNECTED, textX, top + 69, textWidth, 0xFF151515);
        guiGraphics.drawWordWrap(this.font, MESSAGE, textX, top + 96, textWidth, 0xFF000000);
        guiGraphics.fill(left + 12, top + 120, left + popupWidth - 12, top + 121, 0xFFB8B8B8);

        // super.render is not called, so widgets must be drawn here after the popup or they would
        // not appear.
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    // Draws pseudo-random grey noise lines around the popup, reseeded each tick
    private void renderBackgroundStatic(GuiGraphics guiGraphics, int popupLeft, int popupTop, int popupWidth, int popupHeight) {
        // Seeding from age keeps the pattern steady within a tick and changes it each tick; int
        // overflow just wraps.
        int seed = this.age * 1103515245 + 12345;
        int popupRight = popupLeft + popupWidth;
        int popupBottom = popupTop + popupHeight;

        for (int line = 0; line < 90; line++) {
            seed = seed * 1664525 + 1013904223;
            // floorMod keeps coordinates non-negative for negative seeds, and max(1, ...) avoids a
            // modulo by zero on a zero-sized screen.
            int y = Math.floorMod(seed, Math.max(1, this.height));
            seed = seed * 1664525 + 1013904223;
            int x = Math.floorMod(seed, Math.max(1, this.width));
            seed = seed * 1664525 + 1013904223;
            int length = 2 + Math.floorMod(seed, 25);
            // Skips any one-pixel-high line whose span [x, x + length) and row y would overlap the
            // popup rectangle.
            if (x < popupRight && x + length > popupLeft && y < popupBottom && y + 1 > popupTop) {
                continue;
            }
            // Shade runs from 20 to 53 and is used for red, green and blue alike, so lines are
            // dark grey.
            int shade = 20 + Math.floorMod(seed >>> 8, 34);
            int color = 0xFF000000 | (shade << 16) | (shade << 8) | shade;
            guiGraphics.fill(x, y, Math.min(this.width, x + length), y + 1, color);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // With Escape ignored, only the Close button leaves the screen.
        return false;
    }
}
