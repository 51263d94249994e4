/*
 * Restyles the client's menus: it swaps the vanilla title screen for HerobrineBetaTitleScreen,
 * forces custom menu music, paints dark animated static behind menu screens, and replaces level
 * loading with a fake "Generating level" screen. A menu session is kept in static timestamps. It
 * starts when a menu screen counted by isHorrorMenuScreen opens, and it is reset on the client
 * tick once a level is loaded with no screen open. While it runs, render hooks call
 * renderJumpscareIfDue every frame. Each JUMPSCARE_INTERVAL_MILLIS, that method plays a sound and
 * overlays a pulsing face for JUMPSCARE_DURATION_MILLIS of accumulated render time.
 */
package com.lantavia.client;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

@EventBusSubscriber(modid = "lantavia", value = Dist.CLIENT)
public final class HerobrineBetaMenuEvents {
    private static final ResourceLocation HEROBRINE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "lantavia", "textures/entity/herobrine.png");
    private static final ResourceLocation EERIE_MENU_MUSIC_ID = ResourceLocation.fromNamespaceAndPath(
            "lantavia", "music.beta_menu");
    /**
     * There is a 20 to 200 tick delay between repeats, and the final true makes this track replace
     * any music already playing.
     */
    private static final Music EERIE_MENU_MUSIC = new Music(
            Holder.direct(SoundEvent.createVariableRangeEvent(EERIE_MENU_MUSIC_ID)), 20, 200, true);
    private static final long JUMPSCARE_INTERVAL_MILLIS = 60000L;
    private static final long JUMPSCARE_DURATION_MILLIS = 1200L;
    /**
     * Caps how far one frame can advance the flash: after a 500 ms stall the flash moves on only
     * 100 ms, so it is not skipped.
     */
    private static final long MAX_JUMPSCARE_FRAME_DELTA_MILLIS = 100L;
    /**
     * The static pattern changes every 50 ms, since the frame index is the millisecond clock
     * divided by this.
     */
    private static final long STATIC_FRAME_DURATION_MILLIS = 50L;
    private static final int STATIC_CELL_SIZE = 10;
    private static final int STATIC_STREAK_COUNT = 18;
    private static final int LOADING_BAR_WIDTH = 100;
    private static final int LOADING_STRIPE_SPACING = 16;
    private static final int LOADING_STRIPE_WIDTH = 7;

    /**
     * A value of -1 means unset; a non-negative value here is the "session active" flag read by
     * isHorrorMenuScreen, isHorrorMusicContext and onScreenRenderPre.
     */
    private static long menuSessionStartedAtMillis = -1L;
    private static long nextJumpscareAtMillis = -1L;
    /**
     * -1 when no flash is showing; otherwise the milliseconds of the current flash rendered so
     * far.
     */
    private static long jumpscareRenderedMillis = -1L;
    private static long lastJumpscareRenderAtMillis = -1L;

    private HerobrineBetaMenuEvents() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        Screen newScreen = event.getNewScreen();
        // Exact class comparison, so only the plain vanilla TitleScreen is replaced and subclasses
        // are left alone.
        if (newScreen != null && newScreen.getClass() == TitleScreen.class) {
            newScreen = new HerobrineBetaTitleScreen();
            event.setNewScreen(newScreen);
        }
        if (isHorrorMenuScreen(newScreen)) {
            ensureMenuSessionStarted();
        }
    }

    @SubscribeEvent
    public static void onMusicSelected(SelectMusicEvent event) {
        Minecraft client = Minecraft.getInstance();
        if (isHorrorMusicContext(client)) {
            event.overrideMusic(EERIE_MENU_MUSIC);
        } else if (event.getPlayingMusic() != null && EERIE_MENU_MUSIC_ID.equals(event.getPlayingMusic().getLocation())) {
            event.overrideMusic(null);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // A loaded level with no screen open means gameplay, so the next return to the menus
        // starts a new session with a fresh countdown.
        if (client.level != null && client.screen == null) {
            resetMenuSession();
        }
    }

    @SubscribeEvent
    public static void onBackgroundRendered(ScreenEvent.BackgroundRendered event) {
        Minecraft client = Minecraft.getInstance();
        // Skipped in game, on the title screen (which draws its own background) and on
        // LevelLoadingScreen, which onScreenRenderPre draws in full.
        if (client.level != null
                || event.getScreen() instanceof HerobrineBetaTitleScreen
                || event.getScreen() instanceof LevelLoadingScreen) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        renderBetaBackground(guiGraphics, guiGraphics.guiWidth(), guiGraphics.guiHeight());
    }

    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        // && binds tighter than ||: LevelLoadingScreen is always replaced, and
        // ReceivingLevelScreen only while a menu session is active; canceling skips the vanilla
        // rendering.
        if (event.getScreen() instanceof LevelLoadingScreen
                || event.getScreen() instanceof ReceivingLevelScreen && menuSessionStartedAtMillis >= 0L) {
            event.setCanceled(true);
            renderBetaLoadingScreen(event.getGuiGraphics());
            renderJumpscareIfDue(event.getScreen(), event.getGuiGraphics());
        }
    }

    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // Loading screens are left out because onScreenRenderPre already calls
        // renderJumpscareIfDue for them, and a second call per frame would advance the flash
        // twice.
        if (isHorrorMenuScreen(event.getScreen())
                && !(event.getScreen() instanceof LevelLoadingScreen)
                && !(event.getScreen() instanceof ReceivingLevelScreen)) {
            renderJumpscareIfDue(event.getScreen(), event.getGuiGraphics());
        }
    }

    public static Music getBackgroundMusic() {
        return EERIE_MENU_MUSIC;
    }

    public static void renderBetaBackground(GuiGraphics guiGraphics, int width, int height) {
        // A near-black fill, then a slightly lighter band over the top third, then the static.
        guiGraphics.fill(0, 0, width, height, 0xFF050505);
        guiGraphics.fill(0, 0, width, height / 3, 0xFF090909);
        renderAnimatedStatic(guiGraphics, width, height);
    }

    /**
     * Package-private entry point so the title screen can draw the static over its own image.
     */
    static void renderStaticOverlay(GuiGraphics guiGraphics, int width, int height) {
        renderAnimatedStatic(guiGraphics, width, height);
    }

    private static void renderAnimatedStatic(GuiGraphics guiGraphics, int width, int height) {
        int frame = (int) (Util.getMillis() / STATIC_FRAME_DURATION_MILLIS);

        for (int y = 0; y < height; y += STATIC_CELL_SIZE) {
            for (int x = 0; x < width; x += STATIC_CELL_SIZE) {
                int noise = staticNoise(x, y, frame);
                // A speck appears when the low two bits are zero, about one cell in four. Its
                // shade ranges 0x34–0x73, its alpha at most 0x29, and it is 1–4 px wide and 1–2 px
                // tall.
                if ((noise & 0x3) == 0) {
                    int shade = 0x34 + ((noise >>> 8) & 0x3F);
                    int alpha = 0x12 + ((noise >>> 16) & 0x17);
                    int color = (alpha << 24) | (shade << 16) | (shade << 8) | shade;
                    int speckWidth = 1 + ((noise >>> 24) & 0x3);
                    int speckHeight = 1 + ((noise >>> 28) & 0x1);
                    guiGraphics.fill(x, y, Math.min(width, x + speckWidth), Math.min(height, y + speckHeight), color);
                }
            }
        }

        for (int index = 0; index < STATIC_STREAK_COUNT; index++) {
            int noise = staticNoise(index * 31, frame * 7, frame + index);
            // floorMod keeps positions non-negative even though the hash can be negative, and
            // Math.max(1, …) avoids modulo by zero on a zero-sized screen.
            int y = Math.floorMod(noise, Math.max(1, height));
            int x = Math.floorMod(noise >>> 7, Math.max(1, width));
            // Each streak is 1 px tall and 12–83 px long, clipped to the screen.
            int length = 12 + Math.floorMod(noise >>> 15, 72);
            guiGraphics.fill(x, y, Math.min(width, x + length), Math.min(height, y + 1), 0x20B8B8B8);
        }

        // Darkens every fourth row; the start row cycles 0–3 with the frame, so the lines crawl
        // downward.
        for (int y = frame & 0x3; y < height; y += 4) {
            guiGraphics.fill(0, y, width, y + 1, 0x12000000);
        }
    }

    // Integer hash of cell position and frame, used as per-frame pseudo-random noise.
    private static int staticNoise(int x, int y, int frame) {
        // Equal inputs always give the same value, so each cell keeps its speck for the whole 50
        // ms frame.
        int noise = x * 73428767 ^ y * 91293131 ^ frame * 43758953;
        noise ^= noise >>> 13;
        noise *= 1274126177;
        return noise ^ (noise >>> 16);
    }

    private static void renderBetaLoadingScreen(GuiGraphics guiGraphics) {
        int width = guiGraphics.guiWidth();
        int height = guiGraphics.guiHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        Minecraft client = Minecraft.getInstance();

        renderBetaBackground(guiGraphics, width, height);

        guiGraphics.drawCenteredString(client.font, "Generating level", centerX, centerY - 24, 0xFFFFFFFF);
        // The dot count cycles 0, 1, 2, 3 every 400 ms.
        int dotCount = (int) ((Util.getMillis() / 400L) % 4L);
        String status = "Building terrain" + ".".repeat(dotCount);
        guiGraphics.drawCenteredString(client.font, status, centerX, centerY - 6, 0xFFFFFFFF);

        renderIndeterminateLoadingBar(guiGraphics, centerX, centerY + 13);
    }

    private static void renderIndeterminateLoadingBar(GuiGraphics guiGraphics, int centerX, int top) {
        // The bar is 100 px wide, centered, with a 1 px darker border around a 4 px-tall track.
        int innerLeft = centerX - LOADING_BAR_WIDTH / 2;
        int innerRight = innerLeft + LOADING_BAR_WIDTH;

        guiGraphics.fill(innerLeft - 1, top, innerRight + 1, top + 6, 0xFF202020);
        guiGraphics.fill(innerLeft, top + 1, innerRight, top + 5, 0xFF404040);

        // Stripes start one spacing left of the bar, so a partial stripe slides in from the left
        // edge; the offset moves 1 px every 45 ms and wraps every 16 px.
        int stripeOffset = (int) ((Util.getMillis() / 45L) % LOADING_STRIPE_SPACING);
        for (int stripeX = innerLeft - LOADING_STRIPE_SPACING + stripeOffset; stripeX < innerRight; stripeX += LOADING_STRIPE_SPACING) {
            int clippedLeft = Math.max(innerLeft, stripeX);
            // Clips each 7 px stripe to the track; stripes lying wholly outside are skipped by the
            // check below.
            int clippedRight = Math.min(innerRight, stripeX + LOADING_STRIPE_WIDTH);
            if (clippedLeft < clippedRight) {
                guiGraphics.fill(clippedLeft, top + 1, clippedRight, top + 5, 0xFF8A8A8A);
            }
        }
    }

    private static void renderJumpscareIfDue(Screen screen, GuiGraphics guiGraphics) {
        if (!isHorrorMenuScreen(screen)) {
            return;
        }

        long now = Util.getMillis();
        // nextJumpscareAtMillis must be set before the comparison below; at -1, a flash would be
        // due at once.
        ensureMenuSessionStarted();

        // Starting a flash plays the sound once and schedules the next flash 60 s from now.
        if (jumpscareRenderedMillis < 0L) {
            if (now < nextJumpscareAtMillis) {
                return;
            }
            jumpscareRenderedMillis = 0L;
            lastJumpscareRenderAtMillis = now;
            nextJumpscareAtMillis = now + JUMPSCARE_INTERVAL_MILLIS;
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.ELDER_GUARDIAN_CURSE, 0.55F, 1.0F));
        } else {
            // Time accumulates only on frames this method renders: at about 16 ms per frame, a
            // flash lasts roughly 75 frames, and it pauses while no qualifying screen is drawn.
            long frameDelta = Math.max(0L, now - lastJumpscareRenderAtMillis);
            jumpscareRenderedMillis += Math.min(frameDelta, MAX_JUMPSCARE_FRAME_DELTA_MILLIS);
            lastJumpscareRenderAtMillis = now;
        }

        if (jumpscareRenderedMillis >= JUMPSCARE_DURATION_MILLIS) {
            jumpscareRenderedMillis = -1L;
            lastJumpscareRenderAtMillis = -1L;
            // If the next flash is already overdue, it is rescheduled from now, so flashes cannot
            // fire back to back.
            if (nextJumpscareAtMillis <= now) {
                nextJumpscareAtMillis = now + JUMPSCARE_INTERVAL_MILLIS;
            }
            return;
        }

        renderJumpscare(guiGraphics, jumpscareRenderedMillis);
    }

    private static void renderJumpscare(GuiGraphics guiGraphics, long cycleTime) {
        int width = guiGraphics.guiWidth();
        int height = guiGraphics.guiHeight();
        float progress = Mth.clamp(cycleTime / (float) JUMPSCARE_DURATION_MILLIS, 0.0F, 1.0F);
        // The pulse runs four full sine cycles over the flash, scaling the face by ±8%.
        float pulse = 1.0F + Mth.sin(progress * (float) Math.PI * 8.0F) * 0.08F;
        // Sized to the larger screen side so the face covers everything. At 427x240 with pulse 1,
        // faceSize is 427 and faceY is (240 − 427) / 2 = −93, cropping top and bottom.
        int faceSize = Mth.ceil(Math.max(width, height) * pulse);
        int faceX = (width - faceSize) / 2;
        int faceY = (height - faceSize) / 2;

        guiGraphics.fill(0, 0, width, height, 0xFF000000);
        // Samples the 8x8 face region at (8, 8) of a 64x64 skin texture, stretched to faceSize.
        guiGraphics.blit(HEROBRINE_TEXTURE, faceX, faceY, faceSize, faceSize, 8.0F, 8.0F, 8, 8, 64, 64);
        guiGraphics.fill(0, 0, width, height, 0x38FF0000);

        for (int y = 0; y < height; y += 12) {
            // Dark 2 px bands fall on every third 12 px row, and which rows shift every 70 ms.
            if ((y / 12 + cycleTime / 70L) % 3L == 0L) {
                guiGraphics.fill(0, y, width, y + 2, 0x70000000);
            }
        }

        guiGraphics.drawCenteredString(Minecraft.getInstance().font, "HEROBRINE", width / 2, height - 24, 0xFFFF2222);
    }

    private static void ensureMenuSessionStarted() {
        // Only starts a session that isn't running, so moving between menu screens keeps the same
        // countdown.
        if (menuSessionStartedAtMillis < 0L) {
            long now = Util.getMillis();
            menuSessionStartedAtMillis = now;
            nextJumpscareAtMillis = now + JUMPSCARE_INTERVAL_MILLIS;
            jumpscareRenderedMillis = -1L;
            lastJumpscareRenderAtMillis = -1L;
        }
    }

    private static void resetMenuSession() {
        menuSessionStartedAtMillis = -1L;
        nextJumpscareAtMillis = -1L;
        jumpscareRenderedMillis = -1L;
        lastJumpscareRenderAtMillis = -1L;
    }

    private static boolean isHorrorMenuScreen(Screen screen) {
        // ReceivingLevelScreen counts only inside an active session, which makes it depend on
        // session state unlike the other screens.
        return screen instanceof HerobrineBetaTitleScreen
                || screen instanceof SelectWorldScreen
                || screen instanceof CreateWorldScreen
                || screen instanceof GenericMessageScreen
                || screen instanceof LevelLoadingScreen
                || screen instanceof ReceivingLevelScreen && menuSessionStartedAtMillis >= 0L;
    }

    private static boolean isHorrorMusicContext(Minecraft client) {
        // The eerie music also stays on between screens, when no screen and no level exist, as
        // long as a session is active.
        return isHorrorMenuScreen(client.screen)
                || menuSessionStartedAtMillis >= 0L && client.level == null;
    }
}
