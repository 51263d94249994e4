// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.HostOutput;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server level: flat generated layers, a map of changed blocks over them, loaded chunks and entities. */
public class ServerLevel extends Level {
    public static final int LOAD_RADIUS = 8;
    private final MinecraftServer server;
    private final BlockState[] layers;
    private final ResourceLocation effects;
    private final Map<Long, BlockState> changes = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, List<BlockState> layers,
            ResourceLocation effects) {
        super(dimension, minY, height, false);
        this.server = server;
        this.layers = layers.toArray(new BlockState[0]);
        this.effects = effects;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(dimension == OVERWORLD ? "data"
                : "dimensions/" + dimension.location().getNamespace() + "/" + dimension.location().getPath() + "/data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The id of the dimension effects this level's type names. */
    public ResourceLocation effectsLocation() {
        return effects;
    }

    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, minY + layers.length, 0);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public long getDayTime() {
        return server.getDayTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Blocks come only from the change map and one fixed state per height layer, the same for
        // every x and z; there is no chunk data.
        BlockState changed = changes.get(pos.asLong());
        if (changed != null) {
            return changed;
        }
        int index = pos.getY() - minY;
        return index >= 0 && index < layers.length ? layers[index] : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so none of the neighbour, shape or client updates that vanilla's
        // flags request happen here.
        BlockState old = getBlockState(pos);
        if (isOutsideBuildHeight(pos) || old.equals(state)) {
            return false;
        }
        long key = pos.asLong();
        changes.put(key, state);
        columnTops.merge(ChunkPos.asLong(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos.immutable(), state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(key, blockEntity);
            }
        }
        HostOutput.line("block " + dimension.location() + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ(), old + " -> " + state);
        return true;
    }

    @Override
    public int columnTop(int x, int z) {
        return Math.max(minY + layers.length - 1, columnTops.getOrDefault(ChunkPos.asLong(x, z), minY));
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return loadedChunks.contains(ChunkPos.asLong(chunkX, chunkZ));
    }

    /**
     * This only marks the chunk as loaded and returns nothing; vanilla returns the chunk.
     */
    public void getChunk(int chunkX, int chunkZ) {
        loadedChunks.add(ChunkPos.asLong(chunkX, chunkZ));
    }

    public void loadChunksAround(ChunkPos center) {
        for (int x = -LOAD_RADIUS; x <= LOAD_RADIUS; x++) {
            for (int z = -LOAD_RADIUS; z <= LOAD_RADIUS; z++) {
                getChunk(center.x + x, center.z + z);
            }
        }
    }

    @Override
    public List<Entity> entityList() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntity(UUID id) {
        return entities.values().stream().filter(entity -> entity.getUUID().equals(id) && !entity.isRemoved()).findFirst().orElse(null);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // This always returns true; vanilla returns false when an entity with the same UUID is
        // already in the level.
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        if (!(entity instanceof Player)) {
            HostOutput.line("entity+ " + dimension.location(), HostOutput.label(entity) + " at " + HostOutput.pos(entity.position()));
        }
        return true;
    }

    /** Takes a player out of this level without reporting it, for moves between levels and logouts. */
    public void removePlayer(ServerPlayer player) {
        entities.remove(player.getId());
    }

    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).map(ServerPlayer.class::cast).toList();
    }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        HostOutput.line("sound " + dimension.location(), sound.getLocation() + " at " + HostOutput.pos(x, y, z));
    }

    /**
     * The body is empty here; vanilla sends the event byte to the clients tracking the entity.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** Loads chunks around players, ticks every entity but the players, and drops removed ones. */
    public void tick() {
        players().forEach(player -> loadChunksAround(player.chunkPosition()));
        for (Entity entity : entityList()) {
            if (!(entity instanceof Player) && !entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.values().removeIf(entity -> {
            if (entity.isRemoved() && !(entity instanceof Player)) {
                HostOutput.line("entity- " + dimension.location(), HostOutput.label(entity));
                return true;
            }
            return false;
        });
    }
}
