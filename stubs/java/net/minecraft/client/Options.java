// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory");
    public boolean skipMultiplayerWarning;
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5);

    public OptionInstance<Double> textBackgroundOpacity() {
        return textBackgroundOpacity;
    }
}
