// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.HostOutput;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    /**
     * The ClientInformation argument is dropped here; the game's ServerPlayer applies it as the
     * player's client options.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public boolean setGameMode(GameType mode) {
        if (gameMode == mode) {
            return false;
        }
        gameMode = mode;
        return true;
    }

    /** Moves the player, between levels too; the client follows on its next tick. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yaw, float pitch) {
        String from = serverLevel().dimension().location() + " " + HostOutput.pos(position());
        if (target != level) {
            serverLevel().removePlayer(this);
            target.addFreshEntity(this);
        }
        // The relative set is ignored, so coordinates and rotation are always absolute; the game
        // treats flagged axes as offsets from the current position.
        moveTo(x, y, z, yaw, pitch);
        target.loadChunksAround(chunkPosition());
        HostOutput.line("teleport " + getGameProfile().getName(), from + " -> " + target.dimension().location() + " " + HostOutput.pos(position()));
        return true;
    }

    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null && connection.hasClient()) {
            connection.client().receiveChat(message);
        } else {
            HostOutput.line("chat " + getGameProfile().getName(), message.getString());
        }
    }

    /** Brings a dead player back at full health with no effects. */
    public void restoreAfterDeath() {
        revive();
        setHealth(getMaxHealth());
        getActiveEffectsMap().clear();
    }

    @Override
    public void tick() {
        super.tick();
        // This stub respawns a dead player by itself once 20 death ticks have passed, while the
        // game waits for the client to ask for a respawn.
        if (isDead() && deathTime >= 20) {
            server.getPlayerList().respawn(this);
        }
    }
}
