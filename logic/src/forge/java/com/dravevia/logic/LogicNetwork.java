/*
 * Builds one SimpleChannel for the mod and routes its two message kinds. Graph updates are handled
 * only on the server, and library messages on whichever side receives them. Handlers run on the
 * network thread and pass the real work to the main thread with enqueueWork. register must run
 * before sendToServer or sendToPlayer is used.
 */
package com.dravevia.logic;

import com.dravevia.logic.network.LogicMessages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class LogicNetwork {

    private static final int PROTOCOL = 1;

    private static final SimpleChannel CHANNEL =
            ChannelBuilder.named(ResourceLocation.fromNamespaceAndPath("asterionlogic", "main"))
                    .networkProtocolVersion(PROTOCOL)
                    .simpleChannel();

    private LogicNetwork() {
    }

    static void register() {
        // Discriminators 0 and 1 tell the two message classes apart on the wire. Each must stay
        // unique within this channel and match on both ends.
        CHANNEL.messageBuilder(LogicMessages.GraphUpdate.class, 0)
                .encoder(LogicMessages.GraphUpdate::encode)
                .decoder(LogicMessages.GraphUpdate::decode)
                .consumerNetworkThread(LogicNetwork::handleGraph)
                .add();
        CHANNEL.messageBuilder(LogicMessages.Library.class, 1)
                .encoder(LogicMessages.Library::encode)
                .decoder(LogicMessages.Library::decode)
                .consumerNetworkThread(LogicNetwork::handleLibrary)
                .add();
        // Called after both messageBuilder chains, so the built channel includes both messages.
        CHANNEL.build();
    }

    private static void handleGraph(LogicMessages.GraphUpdate message, CustomPayloadEvent.Context context) {
        // A graph update arriving on the client is dropped but still marked handled. The sender is
        // read on the network thread before the work is queued.
        if (context.isServerSide()) {
            ServerPlayer sender = context.getSender();
            context.enqueueWork(() -> message.handleOnServer(sender));
        }
        context.setPacketHandled(true);
    }

    private static void handleLibrary(LogicMessages.Library message, CustomPayloadEvent.Context context) {
        if (context.isServerSide()) {
            ServerPlayer sender = context.getSender();
            context.enqueueWork(() -> message.handleOnServer(sender));
        } else {
            // DistExecutor only resolves the client handler when running on the client, so a
            // dedicated server never touches it.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> message::handleOnClient));
        }
        context.setPacketHandled(true);
    }

    public static void sendToServer(Object message) {
        CHANNEL.send(message, PacketDistributor.SERVER.noArg());
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        CHANNEL.send(message, PacketDistributor.PLAYER.with(player));
    }
}
