// Stand-in for NeoForge 21.1 (not the real loader): sends payloads between the client and the
// integrated server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer sender = server.getPlayer(minecraft.player.getUUID());
        // In this stub the payload goes straight onto the integrated server's task queue, with the
        // client's own player as sender; the game sends it through the connection.
        PayloadRegistrar.deliver(payload, PacketFlow.SERVERBOUND, sender, server::execute);
        for (CustomPacketPayload more : payloads) {
            PayloadRegistrar.deliver(more, PacketFlow.SERVERBOUND, sender, server::execute);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        // The one client here is connected as its own player; payloads for anyone else go nowhere.
        if (minecraft == null || minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID())) {
            return;
        }
        PayloadRegistrar.deliver(payload, PacketFlow.CLIENTBOUND, minecraft.player, minecraft::execute);
        for (CustomPacketPayload more : payloads) {
            PayloadRegistrar.deliver(more, PacketFlow.CLIENTBOUND, minecraft.player, minecraft::execute);
        }
    }
}
