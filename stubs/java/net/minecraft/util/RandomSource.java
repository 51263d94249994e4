// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.util;

import java.util.Random;

/**
 * Only six draws are offered here; the game's RandomSource also has setSeed, fork, nextGaussian
 * and more.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    record JavaRandom(Random random) implements RandomSource {
        public int nextInt() {
            return random.nextInt();
        }

        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        public long nextLong() {
            return random.nextLong();
        }

        public float nextFloat() {
            return random.nextFloat();
        }

        public double nextDouble() {
            return random.nextDouble();
        }

        public boolean nextBoolean() {
            return random.nextBoolean();
        }
    }
}
