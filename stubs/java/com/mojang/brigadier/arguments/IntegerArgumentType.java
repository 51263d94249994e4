// Stand-in of the host library brigadier (as used by Minecraft 1.21.1), not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike the library type, it offers no getMinimum or getMaximum accessors and no examples.
 */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum, maximum;

    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, int.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum || result > maximum) {
            reader.setCursor(start);
            throw (result < minimum ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.integerTooLow() : CommandSyntaxException.BUILT_IN_EXCEPTIONS.integerTooHigh())
                .createWithContext(reader, result, result < minimum ? minimum : maximum);
        }
        return result;
    }
}
