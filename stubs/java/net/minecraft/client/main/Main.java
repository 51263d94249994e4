// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.HostOutput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The host's main, as the launcher: loads the mod, starts the client on the title screen and plays the lines typed on
 * standard input until quit or the end of input (which stops at once without saving, as a crash would).
 */
public final class Main {
    private Main() {
    }

    /** Arguments: the run dir (default run), and vanilla's --disableMultiplayer. */
    public static void main(String[] args) throws IOException {
        List<String> arguments = new ArrayList<>(List.of(args));
        boolean multiplayer = !arguments.remove("--disableMultiplayer");
        // Vanilla reads the game directory from the --gameDir option, defaulting to the working
        // directory. Here it is the first argument left after --disableMultiplayer is removed, or
        // run when there is none.
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), Path.of(arguments.isEmpty() ? "run" : arguments.get(0)), multiplayer);
    }

    public static void run(BufferedReader input, Path runDir) throws IOException {
        run(input, runDir, true);
    }

    private static void run(BufferedReader input, Path runDir, boolean multiplayer) throws IOException {
        FMLPaths.setGameDir(runDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        if (ModLoader.load(Dist.CLIENT)) {
            ModLoader.postModBusEvent(new RegisterPayloadHandlersEvent());
        }
        play(new Minecraft("Dev", multiplayer), input);
    }

    /** Plays the lines typed into a started game until quit or the end of input. */
    public static void play(Minecraft minecraft, BufferedReader input) throws IOException {
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            boolean quit = line.trim().equals("quit");
            if (!quit) {
                handle(minecraft, line.trim());
                minecraft.leaveIfHalted();
            }
            if (quit || !minecraft.isRunning()) {
                minecraft.leaveWorld();
                HostOutput.line("host", "game closed");
                return;
            }
        }
        HostOutput.line("host", "end of input: stopped without saving");
    }

    private static void handle(Minecraft minecraft, String line) {
        String word = line.contains(" ") ? line.substring(0, line.indexOf(' ')) : line;
        String rest = line.substring(word.length()).trim();
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer local = minecraft.player == null ? null : minecraft.player.serverPlayer();
        if (word.equals("play") && server != null) {
            HostOutput.line("host", "a world is open; leave it first: Escape, then Save and Quit to Title");
        } else if (word.equals("play")) {
            minecraft.playWorld(rest.isEmpty() ? "world" : rest);
        } else if (word.equals("wait")) {
            for (int tick = Integer.parseInt(rest); tick > 0 && minecraft.isRunning(); tick--) {
                minecraft.runTick();
            }
        } else if (word.equals("click")) {
            click(minecraft, rest);
        } else if (word.equals("key")) {
            key(minecraft, local, rest);
        } else if (word.equals("screen")) {
            HostOutput.line("screen", minecraft.screen == null ? "none" : minecraft.screen.getClass().getName() + " \""
                    + minecraft.screen.getTitle().getString() + "\"");
            if (minecraft.screen != null) {
                minecraft.screen.widgets().forEach(widget -> HostOutput.line("screen", "button \"" + widget.getMessage().getString() + "\""
                        + (widget.active ? " active" : " inactive")));
            }
        } else if (word.equals("render")) {
            minecraft.lastFrame().print();
        } else if (server == null) {
            HostOutput.line("host", "no world is open: " + line);
        } else if (word.startsWith("/")) {
            playerLine(server, local, line);
        } else if (word.equals("chat")) {
            playerLine(server, local, rest);
        } else if (word.equals("server")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
        } else if (word.equals("as")) {
            String name = rest.contains(" ") ? rest.substring(0, rest.indexOf(' ')) : rest;
            ServerPlayer player = server.getPlayerList().getPlayerByName(name);
            if (player == null) {
                HostOutput.line("host", "no player named " + name);
            } else {
                playerLine(server, player, rest.substring(name.length()).trim());
            }
        } else if (word.equals("join")) {
            if (!server.isPublished()) {
                server.publishServer();
                HostOutput.line("host", "world opened to LAN so that other players can join");
            }
            server.getPlayerList().placeNewPlayer(Minecraft.profile(rest), null, false);
        } else if (word.equals("leave")) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(rest);
            if (player != null && player != local) {
                server.getPlayerList().remove(player);
            }
        } else if (word.equals("sleep") || word.equals("wake")) {
            local.setSleeping(word.equals("sleep"));
            HostOutput.line("sleep " + local.getGameProfile().getName(), String.valueOf(local.isSleeping()));
        } else {
            HostOutput.line("host", "unknown line: " + line);
        }
    }

    /** A line a player types: a command when it starts with a slash, otherwise chat (ServerChatEvent, then everyone sees it). */
    private static void playerLine(MinecraftServer server, ServerPlayer player, String text) {
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), text);
            return;
        }
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text,
                Component.literal("<" + player.getGameProfile().getName() + "> " + text)));
        if (!event.isCanceled()) {
            // The chat line goes out as a system message carrying the built "<name> text"
            // component. Vanilla sends it as a player chat message with a chat type.
            server.getPlayerList().broadcastSystemMessage(event.getMessage(), false);
        }
    }

    private static void click(Minecraft minecraft, String label) {
        AbstractWidget target = minecraft.screen == null ? null : minecraft.screen.widgets().stream()
                .filter(widget -> widget.getMessage().getString().equals(label)).findFirst().orElse(null);
        if (target == null || !target.active) {
            HostOutput.line("host", target == null ? "no button \"" + label + "\"" : "button \"" + label + "\" is not active");
        } else {
            target.onPress();
        }
    }

    /**
     * Holds a key for one tick: attack, use (with a bow in hand, shoots one arrow as a fully drawn bow does), inventory
     * (opens or closes it), escape (closes a screen or pauses) or 1-9 (a hotbar slot).
     */
    private static void key(Minecraft minecraft, ServerPlayer local, String key) {
        switch (key) {
            case "use" -> {
                // Unlike vanilla's bow, this needs no arrow in the inventory, uses up none, and
                // wears nothing off the bow. The arrow flies with no spread and is not made
                // critical, though a fully drawn vanilla shot is critical. The shot happens at
                // once rather than after drawing.
                if (local != null && local.getMainHandItem().is(Items.BOW)) {
                    Arrow arrow = EntityType.ARROW.create(local.level());
                    arrow.setOwner(local);
                    arrow.moveTo(local.getX(), local.getEyeY(), local.getZ(), local.getYRot(), local.getXRot());
                    arrow.setDeltaMovement(local.getLookAngle().scale(3.0));
                    local.level().addFreshEntity(arrow);
                }
            }
            case "attack" -> {
                minecraft.options.keyAttack.setDown(true);
                minecraft.runTick();
                minecraft.options.keyAttack.setDown(false);
            }
            case "inventory" -> {
                if (minecraft.screen instanceof InventoryScreen) {
                    minecraft.setScreen(null);
                } else if (minecraft.screen == null && minecraft.player != null) {
                    // Always opens the survival inventory. Vanilla's InventoryScreen switches to
                    // the creative inventory when the player's game mode has infinite items.
                    minecraft.setScreen(new InventoryScreen(minecraft.player));
                }
            }
            case "escape" -> {
                if (minecraft.screen != null) {
                    if (minecraft.screen.shouldCloseOnEsc()) {
                        minecraft.screen.onClose();
                    }
                } else if (minecraft.player != null) {
                    minecraft.setScreen(new PauseScreen());
                }
            }
            case "1", "2", "3", "4", "5", "6", "7", "8", "9" -> {
                if (local != null) {
                    local.getInventory().selected = Integer.parseInt(key) - 1;
                }
            }
            default -> HostOutput.line("host", "unknown key " + key);
        }
    }
}
