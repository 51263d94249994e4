/*
 * Reports from a client to the server that the figure of one mob-control event was hit. The server
 * passes it with the sending player to HerobrineMobControlEvents.handleHit.
 */
package com.lantavia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MobControlHitPayload(int eventId, int projectileEntityId) implements CustomPacketPayload {
    /**
     * Placed in projectileEntityId for a direct hit. Real entity ids are then sent in the same
     * field for projectile hits.
     */
    public static final int MELEE = -1;

    public static final Type<MobControlHitPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "mob_control_hit"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MobControlHitPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, MobControlHitPayload::eventId,
                    ByteBufCodecs.VAR_INT, MobControlHitPayload::projectileEntityId,
                    MobControlHitPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
