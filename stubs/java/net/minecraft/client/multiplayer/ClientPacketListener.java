// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.HostOutput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The client's end of the connection: the tab list, chat, and the world the server puts it in. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
    private final Map<PlayerInfo, ResourceLocation> shownSkins = new HashMap<>();
    private ServerGamePacketListenerImpl serverSide;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfos.get(id);
    }

    public ServerGamePacketListenerImpl serverSide() {
        return serverSide;
    }

    private String name() {
        return serverSide.player.getGameProfile().getName();
    }

    public void handle(Packet<?> packet) {
        // Only ADD_PLAYER is read here. Vanilla also applies the packet's other actions, such as
        // game mode, latency, listing and display name, to the entries.
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update
                && update.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)) {
            for (ClientboundPlayerInfoUpdatePacket.Entry entry : update.entries()) {
                PlayerInfo info = new PlayerInfo(entry.profile());
                playerInfos.put(entry.profileId(), info);
                shownSkins.put(info, info.getSkin().texture());
                HostOutput.line("tab " + name(), "+ " + entry.profile().getName());
            }
        } else if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            for (UUID id : remove.profileIds()) {
                PlayerInfo info = playerInfos.remove(id);
                if (info != null) {
                    shownSkins.remove(info);
                    HostOutput.line("tab " + name(), "- " + info.getProfile().getName());
                }
            }
        }
    }

    /** Reports each tab entry whose skin differs from the one the tab list last showed for it. */
    public void reportSkins() {
        for (PlayerInfo info : playerInfos.values()) {
            ResourceLocation texture = info.getSkin().texture();
            if (!texture.equals(shownSkins.put(info, texture))) {
                HostOutput.line("tab " + name(), info.getProfile().getName() + " skin " + GuiGraphics.shown(texture));
            }
        }
    }

    public void receiveChat(Component message) {
        minecraft.addChat(message);
    }

    public void joinWorld(ServerPlayer player) {
        serverSide = player.connection;
        minecraft.enterWorld(player);
    }

    public void leaveWorld() {
        minecraft.clearLevel();
    }

    public void respawn(ServerPlayer player) {
        minecraft.respawnPlayer(player);
    }
}
