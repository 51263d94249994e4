// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/** Codecs for plain values on a netty buffer: VarInts are 7 bits per byte, low group first. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of((b, v) -> b.writeBoolean(v), ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of((b, v) -> b.writeDouble(v), ByteBuf::readDouble);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of((b, v) -> b.writeLong(v), ByteBuf::readLong);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> writeVarLong(b, v & 0xFFFFFFFFL), b -> (int) readVarLong(b, 5));
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, b -> readVarLong(b, 10));
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, v) -> {
            if (v.length() > maxLength) {
                // The game throws netty's EncoderException here.
                throw new IllegalArgumentException("String too big (was " + v.length() + " characters, max " + maxLength + ")");
            }
            byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
            writeVarLong(b, bytes.length);
            b.writeBytes(bytes);
        }, b -> {
            int length = (int) readVarLong(b, 5);
            if (length > maxLength * 3) {
                // This throws IllegalStateException, where the game throws DecoderException; the
                // game also rejects a negative length, too few readable bytes and a decoded string
                // over maxLength characters.
                throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed");
            }
            byte[] bytes = new byte[length];
            b.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        });
    }

    private static void writeVarLong(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0L) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    private static long readVarLong(ByteBuf buffer, int maxBytes) {
        long value = 0L;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = buffer.readByte();
            value |= (long) (next & 0x7F) << (i * 7);
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }
}
