// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, from where, with which permission, and where its feedback goes. */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName, Entity entity) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.entity = entity;
    }

    /** A player's own source: operators get level 4, others level 0. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player, player.position(), player.serverLevel(),
                player.server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0, player.getGameProfile().getName(), player);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** Feedback to the source; broadcast also tells other operators and the server console, as "[Name: message]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Feedback and the admin broadcast always go out here, unlike Minecraft, where the
        // sendCommandFeedback and logAdminCommands game rules and a silent source can hold them
        // back.
        Component text = message.get();
        source.sendSystemMessage(text);
        if (broadcastToAdmins) {
            Component notice = Component.literal("[" + textName + ": " + text.getString() + "]").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            for (ServerPlayer player : getServer().getPlayerList().getPlayers()) {
                if (player != source && getServer().getPlayerList().isOp(player.getGameProfile())) {
                    player.sendSystemMessage(notice);
                }
            }
            if (source != getServer()) {
                getServer().sendSystemMessage(notice);
            }
        }
    }

    public void sendFailure(Component message) {
        // Only the message's plain text is kept, so its own styling is lost, unlike Minecraft,
        // which appends the original message and colours it red.
        source.sendSystemMessage(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }
}
