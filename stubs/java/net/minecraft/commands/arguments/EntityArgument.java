// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(kind -> new LiteralMessage("Unknown selector type '" + kind + "'"));
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final SimpleCommandExceptionType EXPECTED_END = new SimpleCommandExceptionType(new LiteralMessage("Expected end of options"));

    private EntityArgument() {
    }

    /**
     * player() and entities() build the same parser, so a selector matching many entities or
     * non-players is accepted here, unlike Minecraft, which rejects these for player() when
     * parsing.
     */
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static EntityArgument entities() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) {
                throw INVALID_NAME.createWithContext(reader);
            }
            return new EntitySelector(name, 'n', null);
        }
        reader.skip();
        char kind = reader.canRead() ? reader.read() : ' ';
        // Only @s, @p, @a and @e are known here, unlike Minecraft, which also takes @r and @n.
        if ("spae".indexOf(kind) < 0) {
            reader.setCursor(start);
            throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + (kind == ' ' ? "" : kind));
        }
        ResourceLocation type = null;
        // Only a single leading [type=...] option is read here, unlike Minecraft, which accepts a
        // list of many selector options.
        if (reader.getRemaining().startsWith("[type=")) {
            reader.setCursor(reader.getCursor() + 6);
            type = ResourceLocation.read(reader);
            if (!reader.canRead() || reader.read() != ']') {
                throw EXPECTED_END.createWithContext(reader);
            }
        }
        return new EntitySelector(null, kind, type);
    }
}
