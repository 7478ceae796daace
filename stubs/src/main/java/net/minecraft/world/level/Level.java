// Stand-in for Minecraft 1.21.1 (not the real game): blocks, block entities and redstone sources by
// position, neighbour updates, block entity tickers and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };

    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> signals = new HashMap<>();
    protected long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public abstract List<? extends Player> players();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Positions of every block that is not air. */
    public List<BlockPos> blockPositions() {
        return new ArrayList<>(blocks.keySet());
    }

    /**
     * Flag 1 tells the neighbours, flag 2 sends the change to clients. The old block's onRemove runs
     * when the block changes; a block entity is made for a new block that has one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.is(Blocks.AIR)) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // onRemove runs here only when the block changes, on either side; the game's chunk calls
        // it on the server for every state change and on the client only drops an old block
        // entity.
        if (!old.is(state.getBlock())) {
            old.onRemove(this, pos, state, false);
        } else if (getBlockEntity(pos) != null) {
            getBlockEntity(pos).setBlockState(state);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && getBlockEntity(pos) == null) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        if ((flags & 2) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the result is always air; the game places the fluid's block and
        // adds flag 64 when moving.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Tells a block that the block or signal at fromPos changed. */
    public void updateNeighborsAt(BlockPos fromPos, Block from) {
        // Neighbours are told in Direction.values() order, all at once; the game goes west, east,
        // down, up, north, south through an updater that caps chained updates.
        for (Direction direction : Direction.values()) {
            BlockPos pos = fromPos.relative(direction);
            getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
        }
    }

    /** The redstone power the source at pos gives, in any direction. */
    public int getSignal(BlockPos pos, Direction direction) {
        // Reads only setSignal's map, ignoring direction and block; the game asks the block state
        // at pos.
        return signals.getOrDefault(pos, 0);
    }

    /** Stand-in only: a redstone source of this power at pos (0 takes it away); the neighbours are told. */
    public void setSignal(BlockPos pos, int power) {
        if (power > 0) {
            signals.put(pos, Math.min(15, power));
        } else {
            signals.remove(pos);
        }
        updateNeighborsAt(pos, getBlockState(pos).getBlock());
    }

    /** Sends the block and its block entity's update to the clients watching it. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** One game tick: the time moves, then every block entity ticker runs. */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (!blockEntity.isRemoved() && blockEntity.getBlockState().getBlock() instanceof EntityBlock block) {
                tickBlockEntity(block, blockEntity, blockEntity.getType());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockEntity blockEntity, BlockEntityType<T> type) {
        BlockEntityTicker<T> ticker = block.getTicker(this, blockEntity.getBlockState(), type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), (T) blockEntity);
        }
    }
}
