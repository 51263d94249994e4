// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.HostOutput;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A base value with modifiers keyed by id: base plus flat additions, then base multiples, then total multiples. */
public class AttributeInstance {
    private final Entity owner;
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Entity owner, Holder<Attribute> attribute, double baseValue) {
        this.owner = owner;
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /**
     * No clamping to the attribute's allowed range, unlike Minecraft, which sanitizes the computed
     * total.
     */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                value += modifier.amount();
            }
        }
        double result = value;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                result += value * modifier.amount();
            }
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                result *= 1.0 + modifier.amount();
            }
        }
        return result;
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        double old = getValue();
        modifiers.put(modifier.id(), modifier);
        report(old);
    }

    public boolean removeModifier(ResourceLocation id) {
        double old = getValue();
        boolean removed = modifiers.remove(id) != null;
        report(old);
        return removed;
    }

    public void copyFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
    }

    private void report(double old) {
        if (old != getValue() && !owner.level().isClientSide) {
            HostOutput.line("attribute " + HostOutput.label(owner), attribute.value() + " " + old + " -> " + getValue());
        }
    }
}
