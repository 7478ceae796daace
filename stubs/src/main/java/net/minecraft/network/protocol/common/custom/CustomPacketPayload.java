// Stand-in for Minecraft 1.21.1 (not the real game): a mod's custom packet payload and its type id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload's channel id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
