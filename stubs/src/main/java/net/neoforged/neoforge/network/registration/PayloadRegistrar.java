// Stand-in for NeoForge 21.1 (not the real loader): registers payload types with their codec and
// handler, and delivers payloads as bytes to the other side.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registered<?>> PAYLOADS = new HashMap<>();

    /** The version matters only between two games; here both sides are this one. */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registered<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        return this;
    }

    /** Stand-in only: whether a payload type is registered. */
    public static boolean isRegistered(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    /**
     * Stand-in only: encodes the payload through its codec, then, on the receiving side's thread,
     * decodes the bytes and hands the copy to the handler.
     */
    public static void deliver(CustomPacketPayload payload, PacketFlow flow, Player receiver, Executor receivingThread) {
        Registered<?> registered = PAYLOADS.get(payload.type().id());
        if (registered == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        byte[] bytes = registered.encode(payload);
        receivingThread.execute(() -> registered.receive(bytes, flow, receiver, receivingThread));
    }

    private record Registered<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {

        @SuppressWarnings("unchecked")
        byte[] encode(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buffer, (T) payload);
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            buffer.release();
            return bytes;
        }

        void receive(byte[] bytes, PacketFlow flow, Player receiver, Executor thread) {
            T payload = codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
            handler.handle(payload, new IPayloadContext() {
                @Override
                public PacketFlow flow() {
                    return flow;
                }

                @Override
                public Player player() {
                    return receiver;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    return CompletableFuture.runAsync(task, thread);
                }
            });
        }
    }
}
