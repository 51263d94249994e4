/*
 * Tells a client to spawn, move or remove a figure tied to one mob-control event, at an exact
 * position in a named dimension. The server sends it through
 * HerobrineNetwork.sendMobControlHerobrine, to one player or to all. The client handles the whole
 * record in HerobrineClientEvents.onMobControlHerobrine on the game thread.
 */
package com.lantavia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MobControlHerobrinePayload(int eventId,
        int action,
        ResourceLocation dimension,
        double x,
        double y,
        double z)
        implements CustomPacketPayload {
    /**
     * Values for action: 0 spawns, 1 moves, 2 removes. No other values are checked here, so any
     * int passes through the codec unchanged.
     */
    public static final int SPAWN = 0;
    public static final int MOVE = 1;
    public static final int REMOVE = 2;

    public static final Type<MobControlHerobrinePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "mob_control_herobrine"));
    /**
     * eventId and action are variable-length ints, and the coordinates are full doubles. The
     * position is therefore sent without rounding, in the order eventId, action, dimension, x, y,
     * z.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobControlHerobrinePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    MobControlHerobrinePayload::eventId,
                    ByteBufCodecs.VAR_INT,
                    MobControlHerobrinePayload::action,
                    ResourceLocation.STREAM_CODEC,
                    MobControlHerobrinePayload::dimension,
                    ByteBufCodecs.DOUBLE,
                    MobControlHerobrinePayload::x,
                    ByteBufCodecs.DOUBLE,
                    MobControlHerobrinePayload::y,
                    ByteBufCodecs.DOUBLE,
                    MobControlHerobrinePayload::z,
                    MobControlHerobrinePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
