// Stand-in for Minecraft 1.21.1 (not the real game): the server's level, which sends its block
// changes and block entity updates to the client's copy.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayers();
    }

    /** The client gets the block state, and the block entity's update packet, or its update tag when it is new there. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockState state = getBlockState(pos);
        BlockEntity blockEntity = getBlockEntity(pos);
        CompoundTag updateTag = blockEntity == null ? null
                : MinecraftServer.overTheWire(blockEntity.getUpdateTag(registryAccess()));
        ClientboundBlockEntityDataPacket packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        CompoundTag packetTag = packet == null ? null : MinecraftServer.overTheWire(packet.getTag());
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        minecraft.execute(() -> {
            if (minecraft.level == null) {
                return;
            }
            BlockEntity before = minecraft.level.getBlockEntity(pos);
            minecraft.level.setBlock(pos, state, 0);
            BlockEntity after = minecraft.level.getBlockEntity(pos);
            // A new client block entity reads the update tag here; in the game a block change
            // sends only getUpdatePacket's data, and the update tag travels with chunk data.
            if (after != null && after != before && updateTag != null) {
                after.handleUpdateTag(updateTag, minecraft.level.registryAccess());
            } else if (after != null && packetTag != null) {
                after.onDataPacket(new ClientboundBlockEntityDataPacket(pos, packetTag), minecraft.level.registryAccess());
            }
        });
    }
}
