/*
 * Registers an operator-only /herobrine_events command that lists the known event names or runs
 * one of them for a player. A name is checked first against the client set, whose events are
 * handed to HerobrineNetwork for the target, and then against the server set, whose events go to
 * LantaViaEventScheduler and may fail. Any other name is rejected. The command returns 1 on
 * success and 0 on failure, and the target defaults to whoever ran it.
 */
package com.lantavia;

import com.lantavia.network.HerobrineNetwork;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = LantaVia.MOD_ID)
public final class HerobrineEventsCommand {
    /**
     * These names are checked before the server names, so a name placed in both lists would only
     * ever run as a client event.
     */
    private static final List<String> CLIENT_EVENTS = List.of(
            "random_sighting",
            "window_watcher",
            "tunnel_watcher",
            "behind_you",
            "footsteps",
            "footsteps_sighting",
            "ambient_silence",
            "cave_silence",
            "client_message",
            "tree_watcher",
            "close_sighting",
            "false_chase",
            "frozen_animals",
            "nightmare_chase",
            "static_burst",
            "eclipse",
            "inventory_glimpse"
    );

    /**
     * These names run on the server through LantaViaEventScheduler.triggerNamedEvent, which
     * can refuse them.
     */
    private static final List<String> SERVER_EVENTS = List.of(
            "server_message",
            "change_block",
            "place_torch",
            "villager_stare",
            "tree_fire",
            "two_by_two_tunnel",
            "extinguish_light",
            "sign_message",
            "darkness_pulse",
            "distant_pillar",
            "giant_pit",
            "mob_control"
    );

    /**
     * Static initializers run in textual order, so these derived collections must stay below both
     * lists. Tab completion uses ALL_EVENTS, which lists the client names first.
     */
    private static final List<String> ALL_EVENTS = Stream.concat(CLIENT_EVENTS.stream(), SERVER_EVENTS.stream()).toList();
    private static final Set<String> CLIENT_EVENT_SET = Set.copyOf(CLIENT_EVENTS);
    private static final Set<String> SERVER_EVENT_SET = Set.copyOf(SERVER_EVENTS);

    private HerobrineEventsCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Permission level 2 limits the command to operators. Both the bare command and the list
        // literal print the catalogue. The event argument hangs under trigger and also directly
        // under the root, so /herobrine_events trigger footsteps and /herobrine_events footsteps
        // do the same thing.
        event.getDispatcher().register(Commands.literal("herobrine_events")
                .requires(source -> source.hasPermission(2))
                        .executes(HerobrineEventsCommand::listEvents)
                        .then(Commands.literal("list").executes(HerobrineEventsCommand::listEvents))
                        .then(Commands.literal("trigger")
                                .then(eventArgument()))
                        .then(eventArgument()));
    }

    /**
     * A new builder is made on each call, so each parent gets its own argument subtree. The word
     * parser accepts any single token, not only the suggested names. Without a player argument,
     * the player who ran the command is the target.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> eventArgument() {
        return Commands.argument("event", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.suggest(ALL_EVENTS, builder))
                .executes(context -> triggerForSourcePlayer(context, "event"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> triggerEvent(context, StringArgumentType.getString(context, "event"), EntityArgument.getPlayer(context, "player"))));
    }

    /**
     * The false flag keeps these lines to the sender only, and the method always returns 1.
     */
    private static int listEvents(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.sendSuccess(() -> Component.literal("Herobrine Horror events").withStyle(ChatFormatting.DARK_RED), false);
        source.sendSuccess(() -> Component.literal("Client illusions: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.join(", ", CLIENT_EVENTS)).withStyle(ChatFormatting.RED)), false);
        source.sendSuccess(() -> Component.literal("Server events: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.join(", ", SERVER_EVENTS)).withStyle(ChatFormatting.GOLD)), false);
        source.sendSuccess(() -> Component.literal("Usage: /herobrine_events trigger <event> [player]").withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, such as
     * the server console, so console use needs the explicit player argument.
     */
    private static int triggerForSourcePlayer(CommandContext<CommandSourceStack> context, String argumentName) throws CommandSyntaxException {
        return triggerEvent(context, StringArgumentType.getString(context, argumentName), context.getSource().getPlayerOrException());
    }

    private static int triggerEvent(CommandContext<CommandSourceStack> context, String eventName, ServerPlayer target) {
        CommandSourceStack source = context.getSource();
        if (CLIENT_EVENT_SET.contains(eventName)) {
            HerobrineNetwork.sendTriggeredEvent(target, eventName);
            // The send reports no result back, so the feedback says Requested, and it is skipped
            // when players target themselves. From the console getEntity() is null, which never
            // equals the target, so the console always sees it.
            if (source.getEntity() != target) {
                sendRequestedFeedback(source, target, eventName);
            }
            return 1;
        }

        if (SERVER_EVENT_SET.contains(eventName)) {
            // Server events report whether they ran, and a false result becomes a failure message
            // with a return of 0.
            boolean succeeded = LantaViaEventScheduler.triggerNamedEvent(target, eventName);
            if (!succeeded) {
                source.sendFailure(Component.literal(serverEventFailureMessage(eventName)));
                return 0;
            }
            sendTriggeredFeedback(source, target, eventName);
            return 1;
        }

        // Reached by any word outside both sets, including a known name typed in different case,
        // because the lookups are case-sensitive.
        source.sendFailure(Component.literal("Unknown event '" + eventName + "'. Run /herobrine_events list."));
        return 0;
    }

    /**
     * Gives each server event its own failure reason, naming the range it searches. darkness_pulse
     * has no case here, so it falls to the default and reads "Could not trigger darkness_pulse
     * here."
     */
    private static String serverEventFailureMessage(String eventName) {
        return switch (eventName) {
            case "change_block" -> "Could not trigger change_block; no supported stone, dirt, or wooden base block was found within 12 blocks.";
            case "place_torch" -> "Could not trigger place_torch; no loaded air block with solid support was found 6-16 blocks away.";
            case "villager_stare" -> "Could not trigger villager_stare; no villager was found within 32 blocks.";
            case "tree_fire" -> "Could not trigger tree_fire; no exposed log or leaves were found 10-28 blocks away.";
            case "two_by_two_tunnel" -> "Could not trigger two_by_two_tunnel; no safe underground natural-stone volume was found nearby.";
            case "extinguish_light" -> "Could not trigger extinguish_light; no lit torch or campfire was found within 12 blocks.";
            case "sign_message" -> "Could not trigger sign_message; no loaded air block with solid support was found 4-12 blocks away.";
            case "distant_pillar" -> "Could not trigger distant_pillar; no safe natural column was found 40-80 blocks away.";
            case "giant_pit" -> "Could not trigger giant_pit; no safe natural-terrain volume was found 10-24 blocks away, away from other players.";
            case "mob_control" -> "Could not trigger mob_control; another control encounter is active, or no friendly mob and safe Herobrine position were found within 32 blocks.";
            default -> "Could not trigger " + eventName + " here.";
        };
    }

    /**
     * Used only after a server event reports success. The true flag also broadcasts the line to
     * other operators.
     */
    private static void sendTriggeredFeedback(CommandSourceStack source, ServerPlayer target, String eventName) {
        source.sendSuccess(() -> Component.literal("Triggered ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(eventName).withStyle(ChatFormatting.RED))
                .append(Component.literal(" for ").withStyle(ChatFormatting.GRAY))
                .append(target.getDisplayName()), true);
    }

    /**
     * Same layout as sendTriggeredFeedback but worded Requested, for client events whose outcome
     * the server never learns.
     */
    private static void sendRequestedFeedback(CommandSourceStack source, ServerPlayer target, String eventName) {
        source.sendSuccess(() -> Component.literal("Requested ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(eventName).withStyle(ChatFormatting.RED))
                .append(Component.literal(" for ").withStyle(ChatFormatting.GRAY))
                .append(target.getDisplayName()), true);
    }
}
