// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with a fixed list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value.toString().toLowerCase(java.util.Locale.ROOT);
    }

    /** The value written as text in a block-state string, or null when there is none. */
    public T parse(String text) {
        return values.stream().filter(value -> getName(value).equals(text)).findFirst().orElse(null);
    }
}
