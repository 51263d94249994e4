/*
 * Tells a client to run a named horror event. showFeedback chooses whether HerobrineClientEvents
 * runs it as a command event or as a directed event. HerobrineNetwork's two senders set the flag,
 * and they also authorize nightmare-chase names on the server first.
 */
package com.lantavia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TriggerHorrorEventPayload(String eventName, boolean showFeedback) implements CustomPacketPayload {
    public static final Type<TriggerHorrorEventPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "trigger_horror_event"));
    /**
     * The event name is sent as a length-prefixed UTF-8 string followed by the flag. The name is
     * passed through without checks, so the client decides what an unknown name does.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TriggerHorrorEventPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    TriggerHorrorEventPayload::eventName,
                    ByteBufCodecs.BOOL,
                    TriggerHorrorEventPayload::showFeedback,
                    TriggerHorrorEventPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
