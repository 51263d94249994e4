// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.HostOutput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The level the client shows: it reads the server level the local player is in, keeps block changes of its own,
 * holds client-only entities and a client copy of each server entity.
 */
public class ClientLevel extends Level {
    private final ServerLevel source;
    private final DimensionSpecialEffects effects;
    private final ClientChunkCache chunkSource;
    private final Map<Long, BlockState> changes = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Integer, Entity> clientEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> copies = new LinkedHashMap<>();
    private LocalPlayer player;

    public ClientLevel(ServerLevel source, DimensionSpecialEffects effects) {
        super(source.dimension(), source.getMinBuildHeight(), source.getMaxBuildHeight() - source.getMinBuildHeight(), true);
        this.source = source;
        this.effects = effects;
        this.chunkSource = new ClientChunkCache(source);
    }

    public ServerLevel source() {
        return source;
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    public void setPlayer(LocalPlayer player) {
        this.player = player;
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // A block set on the client here keeps hiding the server's state at that spot for good. In
        // vanilla, the server's block updates overwrite what the client set.
        BlockState changed = changes.get(pos.asLong());
        return changed != null ? changed : source.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (isOutsideBuildHeight(pos) || old.equals(state)) {
            return false;
        }
        changes.put(pos.asLong(), state);
        columnTops.merge(ChunkPos.asLong(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        HostOutput.line("client-block " + dimension.location() + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ(), old + " -> " + state);
        return true;
    }

    @Override
    public int columnTop(int x, int z) {
        return Math.max(source.columnTop(x, z), columnTops.getOrDefault(ChunkPos.asLong(x, z), minY));
    }

    @Override
    public List<Entity> entityList() {
        List<Entity> all = new ArrayList<>();
        if (player != null) {
            all.add(player);
        }
        all.addAll(copies.values());
        all.addAll(clientEntities.values());
        return all;
    }

    @Override
    public Entity getEntity(int id) {
        if (player != null && player.getId() == id) {
            return player;
        }
        Entity entity = clientEntities.containsKey(id) ? clientEntities.get(id) : copies.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        clientEntities.put(entity.getId(), entity);
        HostOutput.line("client-entity+", HostOutput.label(entity) + " at " + HostOutput.pos(entity.position()));
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        addEntity(entity);
        return true;
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        // Only client-only entities can be removed by id here, so the copies of server entities
        // are left alone. Vanilla's ClientLevel removes any entity it holds with that id.
        Entity entity = clientEntities.remove(id);
        if (entity != null) {
            entity.remove(reason);
            HostOutput.line("client-entity-", HostOutput.label(entity));
        }
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch,
            boolean distanceDelay) {
        // distanceDelay is ignored here. Vanilla delays such a sound when it is more than 10
        // blocks from the camera, by a twentieth of a second for each 40 blocks of distance.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, category, volume, pitch, new Vec3(x, y, z)));
    }

    /** Brings the copies in line with the server's entities, then ticks each client entity unless EntityTickEvent.Pre is cancelled. */
    public void tickEntities() {
        copies.values().removeIf(copy -> source.getEntity(copy.getId()) == null);
        for (Entity entity : source.entityList()) {
            if (entity.isRemoved() || player != null && entity.getId() == player.getId() || copies.containsKey(entity.getId())) {
                continue;
            }
            Entity copy = entity instanceof ServerPlayer serverPlayer ? new RemotePlayer(this, serverPlayer.getGameProfile()) : entity.getType().create(this);
            if (copy != null) {
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                copies.put(entity.getId(), copy);
            }
        }
        for (Entity entity : List.copyOf(copies.values())) {
            // Only EntityTickEvent.Pre is posted, here and for client entities below. NeoForge's
            // ClientLevel also posts EntityTickEvent.Post after each tick.
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.mirror(source.getEntity(entity.getId()));
                entity.tick();
            }
        }
        for (Entity entity : List.copyOf(clientEntities.values())) {
            if (!entity.isRemoved() && !NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
            }
        }
        clientEntities.values().removeIf(Entity::isRemoved);
    }
}
