// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft;

import java.io.PrintStream;
import java.util.Locale;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Stand-in only: prints what the host shows a player, one tagged line each. */
public final class HostOutput {
    public static PrintStream out = System.out;

    private HostOutput() {
    }

    public static void line(String tag, String text) {
        out.println("[" + tag + "] " + text);
        out.flush();
    }

    public static String pos(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }

    public static String pos(Vec3 position) {
        return pos(position.x, position.y, position.z);
    }

    /** A player's name, or an entity's type and id. */
    public static String name(Entity entity) {
        return entity instanceof Player player ? player.getGameProfile().getName() : label(entity);
    }

    /** Name and id, for players too. */
    public static String label(Entity entity) {
        return (entity instanceof Player player ? player.getGameProfile().getName() : entity.getType().getId().toString()) + " #" + entity.getId();
    }
}
