// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.HostOutput;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Sends each payload through its own codec and hands the decoded copy to the other side's handler. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(payload, true, player);
        for (CustomPacketPayload extra : more) {
            deliver(extra, true, player);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        ServerPlayer sender = Minecraft.getInstance().getConnection().serverSide().player;
        deliver(payload, false, sender);
        for (CustomPacketPayload extra : more) {
            deliver(extra, false, sender);
        }
    }

    /**
     * The handler runs at once on the sending thread, and a packet for a player with no client is
     * only logged; NeoForge sends each payload over the player's network connection instead.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toClient, ServerPlayer player) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.registrations().get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (toClient ? "to a client" : "to the server"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        registration.codec().encode(buffer, payload);
        CustomPacketPayload received = (CustomPacketPayload) registration.codec().decode(buffer);
        String text = payload.type().id() + " " + describe(received);
        if (toClient && !player.connection.hasClient()) {
            HostOutput.line("packet -> " + player.getGameProfile().getName(), text);
            return;
        }
        if (!toClient) {
            HostOutput.line("packet -> server", text);
        }
        Player receiver = toClient ? Minecraft.getInstance().player : player;
        registration.handler().handle(received, new IPayloadContext() {
            public Player player() {
                return receiver;
            }

            public CompletableFuture<Void> enqueueWork(Runnable work) {
                return toClient ? Minecraft.getInstance().submit(work) : player.server.submit(work);
            }
        });
    }

    private static String describe(CustomPacketPayload payload) {
        String text = payload.toString();
        int open = text.indexOf('[');
        return open < 0 ? text : "{" + text.substring(open + 1, text.length() - 1) + "}";
    }
}
