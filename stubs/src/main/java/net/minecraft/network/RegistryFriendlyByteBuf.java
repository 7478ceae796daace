// Stand-in for Minecraft 1.21.1 (not the real game): the packet buffer that payload codecs take.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * The buffer handed to payload stream codecs. The game's carries the registries; none are needed here.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
