/*
 * Block entity that owns a ControllerCore and forwards persistence, client sync, lifecycle and
 * menu creation to it. Disk saves and the client update tag both come from core.write, and
 * core.read consumes both, so the two share one format. The entity is the core's Holder and passes
 * itself to the menu it creates.
 */
package com.dravevia.logic.block;

import com.dravevia.logic.controller.ControllerBlock;
import com.dravevia.logic.controller.ControllerCore;
import com.dravevia.logic.controller.LogicControllerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a controller's modules and logic; the state lives in {@link #core}.
 */
public class LogicControllerBlockEntity extends BlockEntity implements MenuProvider, ControllerCore.Holder {
    private final ControllerCore core;

    public LogicControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // The core's module set is taken from the block state this entity is constructed with.
        this.core = new ControllerCore(this, ControllerBlock.modulesOf(state));
    }

    @Override
    public ControllerCore core() {
        return core;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        core.read(tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        core.write(tag);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Client sync payload: the base tag plus the full core state, the same data written to
        // disk.
        core.write(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // super is not called, so only the core reads the incoming update tag.
        core.read(tag);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so block updates resend the core state
        // too.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        core.onLoad();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The core is told about unloading after the base removal has run.
        core.onUnload();
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new LogicControllerMenu(id, inventory, this);
    }
}
