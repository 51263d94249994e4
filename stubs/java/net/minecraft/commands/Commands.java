// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.VanillaCommands;

/** The command tree and how a typed command is run and its errors shown. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        VanillaCommands.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command typed with or without its slash; syntax errors come back as vanilla shows them. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException exception) {
            boolean unknown = exception.getType() == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand();
            source.sendFailure(Component.literal(unknown ? "Unknown or incomplete command, see below for error" : exception.getRawMessage().getString()));
            if (exception.getInput() != null && exception.getCursor() >= 0) {
                int cursor = Math.min(exception.getInput().length(), exception.getCursor());
                String before = exception.getInput().substring(Math.max(0, cursor - 10), cursor);
                // The context line is plain red text here, unlike Minecraft, which underlines the
                // part after the cursor and lets the line be clicked to suggest the command.
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "") + before + exception.getInput().substring(cursor) + "<--[HERE]"));
            }
        } catch (RuntimeException exception) {
            // Minecraft also shows the exception's message when hovering over this line; the stub
            // only prints the stack trace.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            exception.printStackTrace();
        }
    }
}
