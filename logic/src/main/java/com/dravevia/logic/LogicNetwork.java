/*
 * Carries the mod's logic messages over one bidirectional custom payload channel. When sending,
 * wrap matches the message by type and gives it a numeric id. The message's own encode method
 * writes it into a byte array, and the Payload record puts that id and array on the wire. On
 * arrival, handle reads the id, decodes the matching message from the bytes, and queues its server
 * or client handler according to the packet's direction. The ids in wrap and the cases in handle
 * must stay in step, since the receiver learns the message type only from that number.
 */
package com.dravevia.logic;

import com.dravevia.logic.network.LogicMessages;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class LogicNetwork {

    /**
     * Protocol version handed to the registrar; both sides must register the same value.
     */
    private static final String PROTOCOL = "1";
    private static final int GRAPH = 0;
    private static final int LIBRARY = 1;

    private LogicNetwork() {
    }

    static void register(RegisterPayloadHandlersEvent event) {
        event.registrar(PROTOCOL).playBidirectional(
                Payload.TYPE, Payload.STREAM_CODEC, LogicNetwork::handle);
    }

    public static void sendToServer(Object message) {
        PacketDistributor.sendToServer(wrap(message));
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        PacketDistributor.sendToPlayer(player, wrap(message));
    }

    /**
     * Any other message type throws here, so a new message class needs an id, a branch here and a
     * case in handle.
     */
    private static Payload wrap(Object message) {
        if (message instanceof LogicMessages.GraphUpdate graph) return encode(GRAPH, graph::encode);
        if (message instanceof LogicMessages.Library library) return encode(LIBRARY, library::encode);
        throw new IllegalArgumentException("Unregistered Tresvane Logic message: " + message.getClass().getName());
    }

    /**
     * Serializes into a temporary heap buffer and copies out exactly the readable bytes, so the
     * payload holds a plain array that does not depend on the buffer; the finally block releases
     * the buffer even if the writer throws.
     */
    private static Payload encode(int id, Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            writer.accept(buffer);
            byte[] data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            return new Payload(id, data);
        } finally {
            buffer.release();
        }
    }

    private static void handle(Payload payload, IPayloadContext context) {
        // Wrapping shares the payload's array instead of copying it, and the buffer is released in
        // finally whether decoding succeeds or throws.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(payload.data()));
        try {
            boolean serverbound = context.flow() == PacketFlow.SERVERBOUND;
            // player is null whenever the context's player is not a ServerPlayer.
            ServerPlayer player = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            switch (payload.messageId()) {
                case GRAPH -> {
                    LogicMessages.GraphUpdate message = LogicMessages.GraphUpdate.decode(buffer);
                    // Decoding runs here on the network thread so the buffer can be released at
                    // once; enqueueWork defers only the handler to the main thread.
                    if (serverbound) context.enqueueWork(() -> message.handleOnServer(player));
                }
                case LIBRARY -> {
                    LogicMessages.Library message = LogicMessages.Library.decode(buffer);
                    if (serverbound) context.enqueueWork(() -> message.handleOnServer(player));
                    else context.enqueueWork(message::handleOnClient);
                }
                default -> DraveviaLogic.LOGGER.warn(
                        "Ignoring unknown Tresvane Logic message id {}", payload.messageId());
            }
        } finally {
            buffer.release();
        }
    }

    public record Payload(int messageId, byte[] data) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("asterionlogic", "main"));

        /**
         * Wire format is a var-int message id followed by a length-prefixed byte array.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buffer) -> payload.encode(buffer),
                buffer -> decode(buffer));

        private static Payload decode(RegistryFriendlyByteBuf buffer) {
            // The argument caps the accepted array length, so an oversized array makes the read
            // fail instead of allocating it.
            return new Payload(buffer.readVarInt(), buffer.readByteArray(1048576));
        }

        private void encode(RegistryFriendlyByteBuf buffer) {
            buffer.writeVarInt(messageId);
            buffer.writeByteArray(data);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
