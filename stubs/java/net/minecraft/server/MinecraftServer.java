// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.HostOutput;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The integrated server: the overworld plus every dimension the mods ship as data/<ns>/dimension/<name>.json,
 * shared game and day time, players, commands and saving.
 */
public class MinecraftServer extends BlockableEventLoop implements CommandSource {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private long gameTime;
    private long dayTime;
    private boolean running = true;
    private boolean haltRequested;
    private boolean published;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        // This builds a fixed flat column from y -64 of bedrock, 123 stone, 3 dirt and grass,
        // while the game generates this terrain from its seed.
        List<BlockState> overworld = new ArrayList<>();
        overworld.add(Blocks.BEDROCK.defaultBlockState());
        overworld.addAll(Collections.nCopies(123, Blocks.STONE.defaultBlockState()));
        overworld.addAll(Collections.nCopies(3, Blocks.DIRT.defaultBlockState()));
        overworld.add(Blocks.GRASS_BLOCK.defaultBlockState());
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 384, overworld, ResourceLocation.withDefaultNamespace("overworld")));
        ModLoader.resources("data", "dimension").forEach(this::loadDimension);
        try {
            Path levelFile = worldPath.resolve("level.dat");
            if (Files.isRegularFile(levelFile)) {
                CompoundTag data = NbtIo.readCompressed(levelFile);
                gameTime = data.getLong("Time");
                dayTime = data.getLong("DayTime");
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + worldPath, exception);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** Shapes a level from its dimension file: the dimension type's floor and height, the flat generator's layers. */
    private void loadDimension(Path file) {
        String namespace = file.getParent().getParent().getFileName().toString();
        String name = file.getFileName().toString().replace(".json", "");
        JsonObject dimension = json(file);
        // The type must be an id here; the game also accepts a dimension type written inline, and
        // generators other than flat.
        ResourceLocation typeId = ResourceLocation.parse(dimension.get("type").getAsString());
        JsonObject type = json(file.getParent().getParent().resolve("dimension_type").resolve(typeId.getPath() + ".json"));
        List<BlockState> layers = new ArrayList<>();
        for (JsonElement layer : dimension.getAsJsonObject("generator").getAsJsonObject("settings").getAsJsonArray("layers")) {
            String blockId = layer.getAsJsonObject().get("block").getAsString();
            Block block = Blocks.byId(ResourceLocation.parse(blockId));
            if (block == null) {
                throw new IllegalStateException("Unknown block " + blockId + " in " + file);
            }
            layers.addAll(Collections.nCopies(layer.getAsJsonObject().get("height").getAsInt(), block.defaultBlockState()));
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(namespace, name));
        levels.put(key, new ServerLevel(this, key, type.get("min_y").getAsInt(), type.get("height").getAsInt(), layers,
                ResourceLocation.parse(type.get("effects").getAsString())));
    }

    private static JsonObject json(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + file, exception);
        }
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public boolean isSingleplayer() {
        return true;
    }

    public boolean isPublished() {
        return published;
    }

    /** Opens this world to LAN, as the pause menu's button does; it stays open until the world is left. */
    public void publishServer() {
        published = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Asks the host to stop this server after the current tick, as /stop does. */
    public void halt() {
        // The game's halt takes a wait flag, clears running and may join the server thread; here
        // isRunning stays true until stopServer.
        haltRequested = true;
    }

    public boolean isHaltRequested() {
        return haltRequested;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** The server console as a command source, with every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.atBottomCenterOf(overworld().getSharedSpawnPos()), overworld(), 4, "Server", null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        HostOutput.line("console", message.getString());
    }

    /** One tick: queued work, time, each player's tick and PlayerTickEvent.Post, entities, ServerTickEvent.Post. */
    public void tickServer() {
        // Only ServerTickEvent.Post is posted here; NeoForge also posts ServerTickEvent.Pre at the
        // start of each tick.
        runAllTasks();
        gameTime++;
        // Day time always advances here; the game skips this step when the doDaylightCycle game
        // rule is false.
        dayTime++;
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        levels.values().forEach(ServerLevel::tick);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes dirty saved data of every level, each player, and the shared time. */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean force) {
        try {
            Files.createDirectories(worldPath);
            CompoundTag data = new CompoundTag();
            // Time and DayTime sit at the root here; the game's level.dat nests them in a Data
            // compound.
            data.putLong("Time", gameTime);
            data.putLong("DayTime", dayTime);
            NbtIo.writeCompressed(data, worldPath.resolve("level.dat"));
            for (ServerLevel level : levels.values()) {
                level.getDataStorage().save();
            }
            playerList.saveAll();
        } catch (IOException exception) {
            HostOutput.line("save", "failed: " + exception.getMessage());
            return false;
        }
        HostOutput.line("save", "world saved");
        return true;
    }

    /** An orderly stop: players log out, the world is saved, ServerStoppedEvent is posted. */
    public void stopServer() {
        if (!running) {
            return;
        }
        running = false;
        playerList.removeAll();
        saveEverything(false, true, true);
        // NeoForge also posts ServerStoppingEvent before the stop begins; this stub posts only
        // ServerStoppedEvent.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
