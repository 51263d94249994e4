// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    /** The few vanilla translations the mod's text uses. */
    private static final Map<String, String> TRANSLATIONS = Map.of(
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game");
    private final String text;
    private final String key;
    private final Object[] arguments;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] arguments) {
        this.text = text;
        this.key = key;
        this.arguments = arguments;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        // Styles are dropped here, while the game applies them; getString shows no difference
        // either way.
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        if (key == null) {
            builder.append(text);
        } else {
            Object[] resolved = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                resolved[i] = arguments[i] instanceof Component component ? component.getString() : arguments[i];
            }
            builder.append(String.format(TRANSLATIONS.getOrDefault(key, key), resolved));
        }
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public String toString() {
        // The game's toString gives a debug form of contents and style, not plain text.
        return getString();
    }
}
