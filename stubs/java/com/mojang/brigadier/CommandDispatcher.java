// Stand-in of the host library brigadier (as used by Minecraft 1.21.1), not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.*;
import java.util.*;

/**
 * Unlike the library dispatcher, this one has no parse step returning parse results, no redirects,
 * forks, usage or completion helpers, and no result consumer; execute returns the matched
 * command's own return value.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {}

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        BuiltInExceptions ex = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        Match<S> m = match(root, input, source, new HashMap<>());
        input.setCursor(m.cursor);
        if (!m.complete) {
            if (m.errors.size() == 1) throw m.errors.get(0);
            throw (m.node == root ? ex.dispatcherUnknownCommand() : ex.dispatcherUnknownArgument()).createWithContext(input);
        }
        if (m.node.getCommand() == null) throw ex.dispatcherUnknownCommand().createWithContext(input);
        return m.node.getCommand().run(new CommandContext<>(source, input.getString(), m.args));
    }

    // Deepest node reached, where matching stopped, whether all input was used, and the errors met there.
    private record Match<S>(CommandNode<S> node, Map<String, Object> args, int cursor, boolean complete,
                            List<CommandSyntaxException> errors) {}

    private Match<S> match(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        String word = rest.contains(" ") ? rest.substring(0, rest.indexOf(' ')) : rest;
        List<CommandNode<S>> candidates = new ArrayList<>();
        // A literal that matches the word is the only child tried, as in the real dispatcher.
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode<S> l && l.getLiteral().equals(word) && c.canUse(source)) candidates.add(c);
        if (candidates.isEmpty()) for (CommandNode<S> c : node.getChildren()) if (c instanceof ArgumentCommandNode && c.canUse(source)) candidates.add(c);
        List<CommandSyntaxException> errors = new ArrayList<>();
        Match<S> best = null;
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> childArgs = args;
            if (child instanceof LiteralCommandNode) {
                reader.setCursor(start + word.length());
            } else {
                try {
                    Object value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                    childArgs = new HashMap<>(args);
                    childArgs.put(child.getName(), value);
                } catch (CommandSyntaxException e) {
                    errors.add(e);
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    errors.add(CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader));
                    continue;
                }
            }
            Match<S> m;
            // After a node it skips exactly one separator character and descends even when that
            // separator is the last character, so "foo " tries the children of foo against empty
            // text; the library only descends when at least one more character follows the
            // separator.
            if (reader.canRead()) {
                reader.skip();
                m = match(child, reader, source, childArgs);
            } else {
                m = new Match<>(child, childArgs, reader.getCursor(), true, List.of());
            }
            if (m.complete && m.node.getCommand() != null) return m;
            if (best == null || m.cursor > best.cursor) best = m;
        }
        reader.setCursor(start);
        return best != null ? best : new Match<>(node, args, start, false, errors);
    }
}
