// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.core;

/** Marker for registry keys; the stand-in keeps its registries as plain maps where they are used. */
public interface Registry<T> {
}
