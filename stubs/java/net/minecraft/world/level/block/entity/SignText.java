// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.network.chat.Component;

/** The four lines of one sign face; setMessage returns a changed copy. */
public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public SignText setMessage(int line, Component message) {
        Component[] changed = Arrays.copyOf(messages, 4);
        changed[line] = message;
        return new SignText(changed);
    }

    @Override
    public String toString() {
        return Arrays.stream(messages).map(message -> "\"" + message.getString() + "\"").toList().toString();
    }
}
