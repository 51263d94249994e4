// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** This client's player: it mirrors the server player each client tick, its motion being how far it moved. */
public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        mirror(serverPlayer);
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public void mirror(Entity source) {
        Vec3 before = position();
        super.mirror(source);
        setDeltaMovement(position().subtract(before));
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().addChat(message);
    }
}
