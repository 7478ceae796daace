// Stand-in for Minecraft 1.21.1 (not the real game): a block entity's update tag on its way to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ClientboundBlockEntityDataPacket {
    private final CompoundTag tag;

    public ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        // Drops pos here; the game's packet keeps it for getPos.
        this.tag = tag;
    }

    /** Made from the block entity's update tag. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(),
                blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess()));
    }

    public CompoundTag getTag() {
        return tag;
    }
}
