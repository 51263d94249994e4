// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.HostOutput;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Frame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.util.Mth;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client: its level, local player, screens, camera, sounds and tab list. Each tick it ticks the integrated server
 * (unless paused), then itself, then renders one recorded frame.
 */
public class Minecraft extends BlockableEventLoop {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects = new HashMap<>();
    private final List<Object[]> chat = new ArrayList<>();
    private final String userName;
    private ClientPacketListener connection;
    private MinecraftServer server;
    private SoundInstance music;
    private Frame lastFrame = new Frame();
    private boolean multiplayerAllowed;
    private boolean running = true;
    private long ticks;

    public Minecraft(String userName, boolean multiplayerAllowed) {
        instance = this;
        this.userName = userName;
        this.multiplayerAllowed = multiplayerAllowed;
        dimensionEffects.put(ResourceLocation.withDefaultNamespace("overworld"), new DimensionSpecialEffects.OverworldEffects());
        ModLoader.postModBusEvent(new RegisterDimensionSpecialEffectsEvent(dimensionEffects));
        setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public boolean allowsMultiplayer() {
        return multiplayerAllowed;
    }

    public void setMultiplayerAllowed(boolean allowed) {
        multiplayerAllowed = allowed;
    }

    /** A pause screen over a singleplayer world pauses the game, the integrated server included. */
    public boolean isPaused() {
        // This stub has no check for a world opened to LAN, so such a world still pauses, unlike
        // vanilla, which never pauses a published server.
        return server != null && screen != null && screen.isPauseScreen();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public Frame lastFrame() {
        return lastFrame;
    }

    /** Opens a screen (null closes it; outside a world that means the title screen), posting ScreenEvent.Opening. */
    public void setScreen(Screen next) {
        // A null screen inside a world simply closes the screen in this stub; vanilla opens the
        // death screen instead when the local player is dead or dying.
        if (next == null && level == null) {
            next = new TitleScreen();
        }
        if (next != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next));
            if (opening.isCanceled()) {
                return;
            }
            next = opening.getNewScreen();
        }
        if (screen != null && screen != next) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, WIDTH, HEIGHT);
        }
        HostOutput.line("screen", next == null ? "none" : next.getClass().getName() + " \"" + next.getTitle().getString() + "\"");
    }

    public void addChat(Component message) {
        chat.add(new Object[] {message.getString(), ticks});
        HostOutput.line("chat " + userName, message.getString());
    }

    /** From the menus: opens or creates the world, starts the integrated server and joins it as the local player. */
    public void playWorld(String worldName) {
        Path folder = FMLPaths.GAMEDIR.get().resolve("saves").resolve(worldName);
        setScreen(new SelectWorldScreen(screen));
        render();
        if (!Files.isDirectory(folder)) {
            setScreen(new CreateWorldScreen(screen));
            render();
        }
        setScreen(new LevelLoadingScreen());
        render();
        server = new MinecraftServer(folder);
        setScreen(new ReceivingLevelScreen());
        render();
        connection = new ClientPacketListener(this);
        server.getPlayerList().placeNewPlayer(profile(userName), connection, true);
        setScreen(null);
    }

    /** The offline-mode profile of a player name. */
    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public void enterWorld(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.serverLevel(), effectsFor(serverPlayer));
        player = new LocalPlayer(level, serverPlayer);
        level.setPlayer(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player, connection));
    }

    /** A new local player after death or a change of dimension, as vanilla's respawn does; posts Clone. */
    public void respawnPlayer(ServerPlayer serverPlayer) {
        LocalPlayer old = player;
        if (level.source() != serverPlayer.serverLevel()) {
            level = new ClientLevel(serverPlayer.serverLevel(), effectsFor(serverPlayer));
        }
        player = new LocalPlayer(level, serverPlayer);
        level.setPlayer(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old, player, connection));
    }

    private DimensionSpecialEffects effectsFor(ServerPlayer serverPlayer) {
        return dimensionEffects.getOrDefault(serverPlayer.serverLevel().effectsLocation(), dimensionEffects.get(ResourceLocation.withDefaultNamespace("overworld")));
    }

    public void clearLevel() {
        level = null;
        player = null;
        hitResult = null;
    }

    /** Saves and leaves the world: LoggingOut on the client, then the integrated server stops in order. */
    public void leaveWorld() {
        if (server == null) {
            return;
        }
        setScreen(new GenericMessageScreen(Component.literal("Saving world")));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player, connection));
        server.stopServer();
        clearLevel();
        server = null;
        connection = null;
        setScreen(null);
    }

    /** Once the integrated server was asked to stop (/stop), saves and leaves the world, as the end of a server tick does. */
    public void leaveIfHalted() {
        if (server != null && server.isHaltRequested()) {
            leaveWorld();
        }
    }

    /** One tick of the game: the integrated server (unless paused), the client, and one rendered frame. */
    public void runTick() {
        if (server != null && !isPaused()) {
            server.tickServer();
            leaveIfHalted();
        }
        clientTick();
        render();
        // The host clock moves a fixed 50 ms per tick in this stub, while vanilla's Util.getMillis
        // reads the system clock.
        Util.advanceMillis(50L);
    }

    private void clientTick() {
        ticks++;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        runAllTasks();
        if (player != null) {
            ServerPlayer serverPlayer = player.serverPlayer();
            if (serverPlayer.serverLevel() != level.source()) {
                respawnPlayer(serverPlayer);
            }
            player.mirror(serverPlayer);
        }
        if (screen != null) {
            screen.tick();
        }
        if (level != null && !isPaused()) {
            level.tickEntities();
            pick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (connection != null) {
            connection.reportSkins();
        }
        selectMusic();
    }

    /** What the crosshair is on: the nearest pickable client entity within 3 blocks, else the block within 4.5. */
    private void pick() {
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(player);
        Vec3 eye = camera.getPosition();
        Vec3 look = new Vec3(camera.getLookVector());
        // The reach is fixed at 4.5 blocks for blocks and 3 for entities in this stub; vanilla
        // reads the player's block and entity interaction range attributes.
        hitResult = level.clip(new ClipContext(eye, eye.add(look.scale(4.5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = hitResult.getType() == HitResult.Type.MISS ? 9.0 : Math.min(9.0, hitResult.getLocation().distanceToSqr(eye));
        for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(eye, eye.add(look.scale(3.0))).inflate(1.0))) {
            if (entity == player || !entity.isPickable() || entity.isSpectator()) {
                continue;
            }
            Vec3 hit = entity.getBoundingBox().clip(eye, eye.add(look.scale(3.0))).orElse(null);
            if (hit != null && hit.distanceToSqr(eye) < best) {
                best = hit.distanceToSqr(eye);
                hitResult = new EntityHitResult(entity, hit);
            }
        }
    }

    /** Picks the situational music, lets SelectMusicEvent change it, and switches what plays when it differs. */
    private void selectMusic() {
        Music situational = screen != null && screen.getBackgroundMusic() != null ? screen.getBackgroundMusic()
                : player != null ? Musics.GAME : Musics.MENU;
        Music selected = NeoForge.EVENT_BUS.post(new SelectMusicEvent(situational, music)).getMusic();
        if (selected == null) {
            if (music != null) {
                soundManager.stop(music);
                music = null;
            }
        } else if (music == null || !music.getLocation().equals(selected.getEvent().value().getLocation())) {
            if (music != null) {
                soundManager.stop(music);
            }
            music = SimpleSoundInstance.forMusic(selected.getEvent().value());
            soundManager.play(music);
        }
    }

    /** Draws one frame: in a world the camera, fog, entities, name tags, level stage and HUD; then the open screen. */
    public void render() {
        Frame frame = new Frame();
        GuiGraphics graphics = new GuiGraphics(frame, WIDTH, HEIGHT);
        renderBuffers.bufferSource().startFrame(frame);
        if (level != null && player != null) {
            renderWorld(frame, graphics);
        }
        if (screen != null) {
            frame.add("screen " + screen.getClass().getSimpleName());
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics)).isCanceled()) {
                screen.render(graphics, 0, 0, 1.0F);
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        }
        lastFrame = frame;
    }

    private void renderWorld(Frame frame, GuiGraphics graphics) {
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(player);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, camera.getYRot(), camera.getXRot(), 0.0F));
        DimensionSpecialEffects effects = level.effects();
        Vec3 base = effects.getBrightnessDependentFogColor(new Vec3(0.75, 0.85, 1.0), 1.0F);
        ViewportEvent.ComputeFogColor colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, (float) base.x, (float) base.y, (float) base.z));
        // The far plane is fixed at 192 blocks in this stub; vanilla derives it from the render
        // distance.
        float far = 192.0F;
        float near = far - Mth.clamp(far / 10.0F, 4.0F, 64.0F);
        if (effects.isFoggyAt(player.blockPosition().getX(), player.blockPosition().getZ())) {
            near = far * 0.05F;
            far = far * 0.5F;
        }
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, camera.getFluidInCamera(), near, far, FogShape.CYLINDER));
        if (fog.isCanceled()) {
            near = fog.getNearPlaneDistance();
            far = fog.getFarPlaneDistance();
        }
        frame.add(String.format(Locale.ROOT, "camera yaw %.1f pitch %.1f roll %.2f; fog %.1f to %.1f %s, colour %.3f %.3f %.3f; sky %s",
                angles.getYaw(), angles.getPitch(), angles.getRoll(), near, far, fog.isCanceled() ? fog.getFogShape() : FogShape.CYLINDER,
                colour.getRed(), colour.getGreen(), colour.getBlue(), effects.skyType()));
        for (Entity entity : level.entityList()) {
            if (entity == player || entity.isInvisible() || !entity.shouldRenderAtSqrDistance(entity.distanceToSqr(camera.getPosition()))) {
                continue;
            }
            frame.add("entity " + HostOutput.label(entity) + " at " + HostOutput.pos(entity.position()));
            if (entity instanceof AbstractClientPlayer) {
                RenderNameTagEvent nameTag = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(entity, entity.getDisplayName()));
                if (nameTag.canRender().isTrue() || nameTag.canRender().isDefault()) {
                    frame.add("name tag \"" + entity.getDisplayName().getString() + "\"");
                }
            }
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), DeltaTracker.ONE, camera));
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, DeltaTracker.ONE)).isCanceled()) {
            return;
        }
        // Only the chat layer is drawn in this stub; vanilla's HUD draws many more layers, and
        // each of them has its own Pre and Post events.
        if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.CHAT, graphics)).isCanceled()) {
            int y = HEIGHT - 48;
            for (int index = chat.size() - 1; index >= 0; index--) {
                Object[] line = chat.get(index);
                // A line shows at full strength for under 200 ticks and then vanishes; vanilla
                // fades it out over the last ticks of that span.
                if (ticks - (long) line[1] < 200L) {
                    graphics.fill(0, y - 1, 320, y + 8, (int) (options.textBackgroundOpacity().get() * 255.0) << 24);
                    graphics.drawString(font, (String) line[0], 2, y, 0xFFFFFFFF);
                    y -= 9;
                }
            }
            frame.add("chat background opacity " + options.textBackgroundOpacity().get());
        }
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.CHAT, graphics));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, DeltaTracker.ONE));
    }
}
