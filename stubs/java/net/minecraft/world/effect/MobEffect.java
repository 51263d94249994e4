// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.effect;

public record MobEffect(String name) {
    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
