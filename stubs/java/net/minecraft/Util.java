// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft;

/** The host clock: the stand-in advances it 50 ms per game tick, so runs are repeatable. */
public final class Util {
    private static long millis;

    private Util() {
    }

    public static long getMillis() {
        return millis;
    }

    public static void advanceMillis(long amount) {
        millis += amount;
    }
}
