// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A player name, or @s, @p, @a or @e with an optional [type=...]. */
public record EntitySelector(String name, char kind, ResourceLocation type) {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));

    public List<Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>();
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        if (name != null) {
            players.stream().filter(player -> player.getGameProfile().getName().equals(name)).forEach(found::add);
        } else if (kind == 's') {
            if (source.getEntity() != null) {
                found.add(source.getEntity());
            }
        } else if (kind == 'p') {
            players.stream().filter(player -> player.serverLevel() == source.getLevel())
                    .min(Comparator.comparingDouble(player -> player.position().distanceToSqr(source.getPosition()))).ifPresent(found::add);
        } else if (kind == 'a') {
            found.addAll(players);
        } else {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                level.entityList().stream().filter(entity -> !entity.isRemoved())
                        .filter(entity -> type == null || entity.getType().getId().equals(type)).forEach(found::add);
            }
        }
        // The error here depends on the selector kind, so a name, @s, @p or @a that matches
        // nothing reports no player even when entities were asked for, unlike Minecraft, whose
        // entity lookup reports no entity.
        if (found.isEmpty()) {
            throw (kind == 'e' ? NO_ENTITIES : NO_PLAYERS).create();
        }
        return found;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        for (Entity entity : findEntities(source)) {
            if (entity instanceof ServerPlayer player) {
                return player;
            }
        }
        throw NO_PLAYERS.create();
    }
}
