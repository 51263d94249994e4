// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.neoforged.fml.event;

/** Marks events that belong on a mod's own bus. */
public interface IModBusEvent {
}
