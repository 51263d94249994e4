// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

/** Encodes a value of type V into a buffer of type B and back. */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> StreamCodec<B, V> of(java.util.function.BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buffer) { return decoder.apply(buffer); }
            public void encode(B buffer, V value) { encoder.accept(buffer, value); }
        };
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return of((buffer, value) -> self.encode(buffer, from.apply(value)), buffer -> to.apply(self.decode(buffer)));
    }

    @SuppressWarnings("unchecked")
    private static <B> Object[] read(B buffer, StreamCodec<? super B, ?>... codecs) {
        Object[] values = new Object[codecs.length];
        for (int i = 0; i < codecs.length; i++) {
            values[i] = codecs[i].decode(buffer);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <B, C> void write(B buffer, C value, Object... codecsAndGetters) {
        for (int i = 0; i < codecsAndGetters.length; i += 2) {
            ((StreamCodec) codecsAndGetters[i]).encode(buffer, ((Function) codecsAndGetters[i + 1]).apply(value));
        }
    }

    /**
     * The game also has composite overloads for four and five fields, which this stub lacks.
     */
    @SuppressWarnings("unchecked")
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> factory) {
        return of((b, v) -> write(b, v, c1, g1), b -> factory.apply((T1) read(b, c1)[0]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> factory) {
        return of((b, v) -> write(b, v, c1, g1, c2, g2), b -> {
            Object[] o = read(b, c1, c2);
            return factory.apply((T1) o[0], (T2) o[1]);
        });
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            Function3<T1, T2, T3, C> factory) {
        return of((b, v) -> write(b, v, c1, g1, c2, g2, c3, g3), b -> {
            Object[] o = read(b, c1, c2, c3);
            return factory.apply((T1) o[0], (T2) o[1], (T3) o[2]);
        });
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            StreamCodec<? super B, T6> c6, Function<C, T6> g6, Function6<T1, T2, T3, T4, T5, T6, C> factory) {
        return of((b, v) -> write(b, v, c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6), b -> {
            Object[] o = read(b, c1, c2, c3, c4, c5, c6);
            return factory.apply((T1) o[0], (T2) o[1], (T3) o[2], (T4) o[3], (T5) o[4], (T6) o[5]);
        });
    }

    /**
     * The game takes DataFixerUpper's Function3 and Function6 from com.mojang.datafixers.util
     * here, not nested interfaces.
     */
    interface Function3<A, B, C, R> { R apply(A a, B b, C c); }

    interface Function6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }
}
