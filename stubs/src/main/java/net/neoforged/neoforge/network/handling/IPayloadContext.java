// Stand-in for NeoForge 21.1 (not the real loader): where a payload came from, and the receiving
// side's main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    PacketFlow flow();

    /** The server's sender for serverbound payloads, the client's player for clientbound ones. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
