// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.network.protocol;

/** A message from one side of the connection to the other; T names the listener that handles it. */
public interface Packet<T> {
}
