// Stand-in of the host library brigadier (as used by Minecraft 1.21.1), not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final int kind; // 0 word, 1 quotable phrase, 2 greedy

    private StringArgumentType(int kind) { this.kind = kind; }

    /**
     * Only word() is offered; the library also offers string() and greedyString(), so kinds 1 and
     * 2 cannot be built here.
     */
    public static StringArgumentType word() { return new StringArgumentType(0); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (kind == 0) return reader.readUnquotedString();
        if (kind == 1) return reader.readString();
        String text = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return text;
    }
}
