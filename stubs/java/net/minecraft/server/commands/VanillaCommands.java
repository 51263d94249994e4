// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/** The vanilla commands a scenario needs: setblock, fill, summon, tp, time, kill, gamemode, give, save-all, stop. */
public final class VanillaCommands {
    private static final DynamicCommandExceptionType INVALID = new DynamicCommandExceptionType(text -> new LiteralMessage(String.valueOf(text)));

    private VanillaCommands() {
    }

    /** Three coordinates, each a number or ~ with an optional offset from the source. */
    record Coordinates(double[] values, boolean[] relative) {
        Vec3 resolve(CommandSourceStack source) {
            Vec3 origin = source.getPosition();
            return new Vec3(value(0, origin.x), value(1, origin.y), value(2, origin.z));
        }

        double value(int axis, double origin) {
            return relative[axis] ? origin + values[axis] : values[axis];
        }
    }

    private static String token(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    /**
     * Only plain numbers and ~ offsets are read. The vanilla argument also takes ^ local
     * coordinates and reads whole numbers for block positions. For summon and tp positions,
     * vanilla adds 0.5 to an absolute whole x or z, which this stub leaves as written.
     */
    private static ArgumentType<Coordinates> coordinates(int count) {
        return reader -> {
            double[] values = new double[count];
            boolean[] relative = new boolean[count];
            for (int axis = 0; axis < count; axis++) {
                if (axis > 0) {
                    if (!reader.canRead() || reader.peek() != ' ') {
                        throw INVALID.createWithContext(reader, "Incomplete (expected " + count + " coordinates)");
                    }
                    reader.skip();
                }
                relative[axis] = reader.canRead() && reader.peek() == '~';
                if (relative[axis]) {
                    reader.skip();
                }
                if (!relative[axis] || reader.canRead() && reader.peek() != ' ') {
                    values[axis] = reader.readDouble();
                }
            }
            return new Coordinates(values, relative);
        };
    }

    /** Reads an id and looks it up; an unknown one is an error at the id. */
    private static <T> T registered(StringReader reader, Function<ResourceLocation, T> byId, String kind) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocation.read(reader);
        T value = byId.apply(id);
        if (value == null) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader, kind.formatted(id));
        }
        return value;
    }

    private static final ArgumentType<BlockState> BLOCK = reader -> {
        int start = reader.getCursor();
        BlockState state = registered(reader, Blocks::byId, "Unknown block type '%s'").defaultBlockState();
        if (reader.canRead() && reader.peek() == '[') {
            String text = token(reader);
            if (!text.endsWith("]")) {
                throw INVALID.createWithContext(reader, "Expected closing ] for block state properties");
            }
            for (String pair : text.substring(1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=");
                state = withProperty(state, parts[0], parts.length > 1 ? parts[1] : "", reader, start);
            }
        }
        return state;
    };

    private static final ArgumentType<Item> ITEM = reader -> registered(reader, Item::byId, "Unknown item '%s'");

    private static final ArgumentType<EntityType<?>> ENTITY_TYPE = reader -> registered(reader, EntityType::byId,
            "Can't find element '%s' of type 'minecraft:entity_type'");

    private static final ArgumentType<GameType> GAME_MODE = reader -> {
        int start = reader.getCursor();
        String name = token(reader);
        GameType mode = GameType.byName(name);
        if (mode == null) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader, "Unknown game mode: " + name);
        }
        return mode;
    };

    /** A time: a number with an optional unit, d (days), s (seconds) or t (ticks). */
    private static final ArgumentType<Long> TIME = reader -> {
        // A negative amount passes here; vanilla's time argument rejects a tick count below 0 by
        // default.
        float amount = reader.readFloat();
        int start = reader.getCursor();
        String unit = token(reader);
        int scale = switch (unit) {
            case "d" -> 24000;
            case "s" -> 20;
            case "", "t" -> 1;
            default -> {
                reader.setCursor(start);
                throw INVALID.createWithContext(reader, "Invalid unit");
            }
        };
        return (long) Math.round(amount * scale);
    };

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withProperty(BlockState state, String name, String value, StringReader reader, int start)
            throws CommandSyntaxException {
        for (Property property : propertiesOf(state)) {
            Comparable parsed = property.getName().equals(name) ? property.parse(value) : null;
            if (parsed != null) {
                return state.setValue(property, parsed);
            }
        }
        reader.setCursor(start);
        throw INVALID.createWithContext(reader, "Block " + state.getBlock() + " does not accept '" + value + "' for " + name + " property");
    }

    /**
     * Only these seven properties are known here, so any other property of a block is refused.
     * Vanilla accepts every property the block defines, and block entity data in braces as well.
     */
    private static java.util.List<Property<?>> propertiesOf(BlockState state) {
        return java.util.Arrays.stream(new Property<?>[] {
                net.minecraft.world.level.block.CampfireBlock.LIT, net.minecraft.world.level.block.CampfireBlock.SIGNAL_FIRE,
                net.minecraft.world.level.block.CampfireBlock.FACING, net.minecraft.world.level.block.LightBlock.LEVEL,
                net.minecraft.world.level.block.StandingSignBlock.ROTATION, net.minecraft.world.level.block.DoorBlock.HALF,
                net.minecraft.world.level.block.DoorBlock.OPEN}).filter(state::hasProperty).toList();
    }

    private static Component text(String text) {
        return Component.literal(text);
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%f", value);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Vanilla setblock also takes a destroy, keep or replace mode; this stub has no mode and
        // always replaces.
        dispatcher.register(Commands.literal("setblock").requires(source -> source.hasPermission(2))
                .then(Commands.argument("pos", coordinates(3)).then(Commands.argument("block", BLOCK).executes(context -> {
                    BlockPos pos = BlockPos.containing(context.getArgument("pos", Coordinates.class).resolve(context.getSource()));
                    if (!context.getSource().getLevel().setBlock(pos, context.getArgument("block", BlockState.class), 3)) {
                        throw INVALID.create("Could not set the block");
                    }
                    context.getSource().sendSuccess(() -> text("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
                    return 1;
                }))));
        dispatcher.register(Commands.literal("fill").requires(source -> source.hasPermission(2))
                .then(Commands.argument("from", coordinates(3)).then(Commands.argument("to", coordinates(3))
                        .then(Commands.argument("block", BLOCK).executes(VanillaCommands::fill)))));
        // There is no NBT argument here. The entity is placed without the spawn setup vanilla
        // gives a mob summoned without NBT, and without vanilla's check that the position lies
        // inside the world.
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(2))
                .then(Commands.argument("entity", ENTITY_TYPE).executes(context -> summon(context, context.getSource().getPosition()))
                        .then(Commands.argument("pos", coordinates(3)).executes(context ->
                                summon(context, context.getArgument("pos", Coordinates.class).resolve(context.getSource()))))));
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(2))
                .then(Commands.argument("location", coordinates(3))
                        .executes(context -> teleport(context, java.util.List.of(context.getSource().getPlayerOrException()), "location", false))
                        .then(Commands.argument("rotation", coordinates(2))
                                .executes(context -> teleport(context, java.util.List.of(context.getSource().getPlayerOrException()), "location", true))))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> {
                            Entity destination = EntityArgument.getEntities(context, "targets").iterator().next();
                            ServerPlayer self = context.getSource().getPlayerOrException();
                            self.teleportTo((net.minecraft.server.level.ServerLevel) destination.level(), destination.getX(), destination.getY(),
                                    destination.getZ(), Set.of(), destination.getYRot(), destination.getXRot());
                            context.getSource().sendSuccess(() -> text("Teleported " + self.getGameProfile().getName() + " to "
                                    + net.minecraft.HostOutput.name(destination)), true);
                            return 1;
                        })
                        .then(Commands.argument("location", coordinates(3))
                                .executes(context -> teleport(context, EntityArgument.getEntities(context, "targets"), "location", false))
                                .then(Commands.argument("rotation", coordinates(2))
                                        .executes(context -> teleport(context, EntityArgument.getEntities(context, "targets"), "location", true))))));
        // Only set and add exist; vanilla also has time query. The stub's set changes the server's
        // day time and returns 1, while vanilla sets every level's day time and returns the day
        // time modulo 24000.
        dispatcher.register(Commands.literal("time").requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.literal("day").executes(context -> setTime(context, 1000L)))
                        .then(Commands.literal("noon").executes(context -> setTime(context, 6000L)))
                        .then(Commands.literal("night").executes(context -> setTime(context, 13000L)))
                        .then(Commands.literal("midnight").executes(context -> setTime(context, 18000L)))
                        .then(Commands.argument("time", TIME).executes(context -> setTime(context, context.getArgument("time", Long.class)))))
                .then(Commands.literal("add").then(Commands.argument("time", TIME).executes(context ->
                        setTime(context, context.getSource().getServer().getDayTime() + context.getArgument("time", Long.class))))));
        // With no target, vanilla kills the source entity, which need not be a player; here a
        // source that is not a player fails.
        dispatcher.register(Commands.literal("kill").requires(source -> source.hasPermission(2))
                .executes(context -> kill(context, java.util.List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.entities()).executes(context -> kill(context, EntityArgument.getEntities(context, "targets")))));
        dispatcher.register(Commands.literal("gamemode").requires(source -> source.hasPermission(2))
                .then(Commands.argument("gamemode", GAME_MODE).executes(context -> gameMode(context, context.getSource().getPlayerOrException()))
                        .then(Commands.argument("target", EntityArgument.player()).executes(context ->
                                gameMode(context, EntityArgument.getPlayer(context, "target"))))));
        dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.player()).then(Commands.argument("item", ITEM)
                        .executes(context -> give(context, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(context ->
                                give(context, IntegerArgumentType.getInteger(context, "count")))))));
        dispatcher.register(Commands.literal("save-all").requires(source -> source.hasPermission(4)).executes(context -> {
            context.getSource().sendSuccess(() -> text("Saving the game (this may take a moment!)"), false);
            if (!context.getSource().getServer().saveEverything(false, true, true)) {
                throw INVALID.create("Saving failed");
            }
            context.getSource().sendSuccess(() -> text("Saved the game"), true);
            return 1;
        }));
        dispatcher.register(Commands.literal("stop").requires(source -> source.hasPermission(4)).executes(context -> {
            context.getSource().sendSuccess(() -> text("Stopping the server"), true);
            context.getSource().getServer().halt();
            return 1;
        }));
    }

    private static int setTime(CommandContext<CommandSourceStack> context, long time) {
        context.getSource().getServer().setDayTime(time);
        context.getSource().sendSuccess(() -> text("Set the time to " + time), true);
        return 1;
    }

    private static int fill(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos from = BlockPos.containing(context.getArgument("from", Coordinates.class).resolve(context.getSource()));
        BlockPos to = BlockPos.containing(context.getArgument("to", Coordinates.class).resolve(context.getSource()));
        BlockState state = context.getArgument("block", BlockState.class);
        // The 32768 cap is fixed here; vanilla reads the limit from the
        // commandModificationBlockLimit game rule, whose default is 32768.
        long volume = (long) (Math.abs(from.getX() - to.getX()) + 1) * (Math.abs(from.getY() - to.getY()) + 1) * (Math.abs(from.getZ() - to.getZ()) + 1);
        if (volume > 32768) {
            throw INVALID.create("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
        }
        int changed = 0;
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    if (context.getSource().getLevel().setBlock(new BlockPos(x, y, z), state, 3)) {
                        changed++;
                    }
                }
            }
        }
        if (changed == 0) {
            throw INVALID.create("No blocks were filled");
        }
        int count = changed;
        context.getSource().sendSuccess(() -> text("Successfully filled " + count + " block(s)"), true);
        return count;
    }

    private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = context.getArgument("entity", EntityType.class);
        Entity entity = type.create(context.getSource().getLevel());
        if (entity == null) {
            throw INVALID.create("Unable to summon entity");
        }
        entity.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        context.getSource().getLevel().addFreshEntity(entity);
        context.getSource().sendSuccess(() -> text("Summoned new " + net.minecraft.HostOutput.label(entity)), true);
        return 1;
    }

    private static int teleport(CommandContext<CommandSourceStack> context, Collection<? extends Entity> targets, String location,
            boolean rotated) {
        CommandSourceStack source = context.getSource();
        Vec3 pos = context.getArgument(location, Coordinates.class).resolve(source);
        for (Entity target : targets) {
            float yaw = target.getYRot();
            float pitch = target.getXRot();
            if (rotated) {
                Coordinates rotation = context.getArgument("rotation", Coordinates.class);
                yaw = (float) rotation.value(0, yaw);
                pitch = (float) rotation.value(1, pitch);
            }
            if (target instanceof ServerPlayer player) {
                player.teleportTo(source.getLevel(), pos.x, pos.y, pos.z, Set.of(), yaw, pitch);
            } else {
                target.moveTo(pos.x, pos.y, pos.z, yaw, pitch);
            }
            source.sendSuccess(() -> text("Teleported " + net.minecraft.HostOutput.name(target) + " to " + number(pos.x) + ", "
                    + number(pos.y) + ", " + number(pos.z)), true);
        }
        return targets.size();
    }

    private static int kill(CommandContext<CommandSourceStack> context, Collection<? extends Entity> targets) {
        for (Entity target : targets) {
            if (target instanceof LivingEntity living) {
                // Vanilla kill leaves the invulnerable flag alone; clearing it here is an extra
                // step of this stub.
                living.setInvulnerable(false);
                living.hurt(living.damageSources().genericKill(), Float.MAX_VALUE);
            } else {
                target.discard();
            }
        }
        context.getSource().sendSuccess(() -> text(targets.size() == 1 ? "Killed " + net.minecraft.HostOutput.name(targets.iterator().next())
                : "Killed " + targets.size() + " entities"), true);
        return targets.size();
    }

    /**
     * This reports every time and returns 1; vanilla reports and counts a player only when the
     * mode actually changed.
     */
    private static int gameMode(CommandContext<CommandSourceStack> context, ServerPlayer player) throws CommandSyntaxException {
        GameType mode = context.getArgument("gamemode", GameType.class);
        player.setGameMode(mode);
        String name = mode.getName().substring(0, 1).toUpperCase(Locale.ROOT) + mode.getName().substring(1) + " Mode";
        context.getSource().sendSuccess(() -> text(player == context.getSource().getEntity() ? "Set own game mode to " + name
                : "Set " + player.getGameProfile().getName() + "'s game mode to " + name), true);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "targets");
        Item item = context.getArgument("item", Item.class);
        // Stacks are split at 64 whatever the item; vanilla splits by the item's own maximum stack
        // size and caps the total at 100 stacks.
        for (int left = count; left > 0; left -= 64) {
            ItemStack stack = new ItemStack(item, Math.min(64, left));
            if (!player.addItem(stack)) {
                player.drop(stack, false);
            }
        }
        context.getSource().sendSuccess(() -> text("Gave " + count + " [" + item + "] to " + player.getGameProfile().getName()), true);
        return count;
    }
}
