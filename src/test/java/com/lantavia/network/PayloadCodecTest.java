/*
 * Encodes each network payload with its own stream codec and decodes it back, asserting equality
 * and that every written byte was read. The values probe edge cases: negative coordinates, a large
 * long, fractional and large doubles, and both boolean values across the payloads. A second test
 * checks that a shrine payload built from a mutable position does not follow later changes to it.
 */
package com.lantavia.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static final ResourceLocation NIGHTMARE = ResourceLocation.fromNamespaceAndPath("lantavia", "nightmare");

    /**
     * The codec's payload type is a wildcard, so it is cast to the payload's type to encode; the
     * cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T> void assertRoundTrip(StreamCodec<RegistryFriendlyByteBuf, ?> codec, T payload) {
        // A growable Netty heap buffer with an empty registry access.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buffer, payload);
        // Equality of the decoded and original payload is the round-trip check.
        assertEquals(payload, codec.decode(buffer));
        // Leftover bytes would mean encoding wrote more than decoding read.
        assertEquals(0, buffer.readableBytes(), "every written byte is read back");
    }

    @Test
    void everyPayloadCrossesItsOwnCodecUnchanged() {
        assertRoundTrip(HerobrineActivePayload.STREAM_CODEC, new HerobrineActivePayload(true, 123_456_789L));
        // A negative x, y -64 and z 2999999 test the position encoding away from zero.
        assertRoundTrip(ShrineActivatedPayload.STREAM_CODEC, new ShrineActivatedPayload(NIGHTMARE, new BlockPos(-30_000, -64, 2_999_999), 7L));
        assertRoundTrip(TriggerHorrorEventPayload.STREAM_CODEC, new TriggerHorrorEventPayload("nightmare_chase_retaliation", false));
        assertRoundTrip(NightmareSaveCompletePayload.STREAM_CODEC, new NightmareSaveCompletePayload(true));
        // 1e7 + 0.1 checks that a large coordinate keeps its fraction through the codec.
        assertRoundTrip(MobControlHerobrinePayload.STREAM_CODEC, new MobControlHerobrinePayload(9, MobControlHerobrinePayload.MOVE, NIGHTMARE, -1.25, 64.0, 1e7 + 0.1));
        assertRoundTrip(ControlledMobStatePayload.STREAM_CODEC, new ControlledMobStatePayload(NIGHTMARE, 42, true));
        assertRoundTrip(NightmareChaseStatePayload.STREAM_CODEC, new NightmareChaseStatePayload(NightmareChaseStatePayload.HIT));
        assertRoundTrip(MobControlHitPayload.STREAM_CODEC, new MobControlHitPayload(3, MobControlHitPayload.MELEE));
    }

    @Test
    void aShrinePayloadKeepsItsCentreWhenTheCallersCursorMovesOn() {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(1, 2, 3);
        ShrineActivatedPayload payload = new ShrineActivatedPayload(NIGHTMARE, cursor, 0L);
        // Moving the cursor after construction must not change the payload's centre.
        cursor.set(9, 9, 9);
        assertEquals(new BlockPos(1, 2, 3), payload.shrineCenter());
    }
}
