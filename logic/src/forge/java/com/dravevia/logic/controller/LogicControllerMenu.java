package com.dravevia.logic.controller;

import com.dravevia.logic.LogicContent;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The controller GUI container. It only references the block entity and
 * carries no module state itself.
 */
public class LogicControllerMenu extends AbstractContainerMenu {
    private final BlockEntity blockEntity;

    /** Server-side constructor (block entity already resolved). */
    public LogicControllerMenu(int id, Inventory playerInventory, BlockEntity blockEntity) {
        super(LogicContent.CONTROLLER_MENU.get(), id);
        // May be null on the client if no block entity is found at the sent position; core() then
        // returns null.
        this.blockEntity = blockEntity;
        // Send a block update once on open so the client gets the current state.
        ControllerCore core = ControllerCore.of(blockEntity);
        // Only where the player's level has m_5776_ false, so the client never triggers it.
        if (core != null && !playerInventory.f_35978_.m_9236_().m_5776_()) core.markChanged();
    }

    /** Client-side constructor reading the block position from the extra menu data. */
    public LogicControllerMenu(int id, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The position is read from the extra data, and the block entity is looked up in the
        // player's level.
        this(id, playerInventory, playerInventory.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public BlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    public ControllerCore core() {
        return ControllerCore.of(this.blockEntity);
    }

    /**
     * True while this menu serves the block at the given position and is still
     * valid for the given player.
     */
    public boolean isFor(BlockPos pos, Player player) {
        // Null block entity or a different position fails before the validity check.
        return this.blockEntity != null
                && this.blockEntity.m_58899_().equals(pos)
                && this.m_6875_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // The menu has no slots, so there is never anything to move.
        return ItemStack.f_41583_;
    }

    public boolean m_6875_(Player player) {
        // Fails once the core is gone, the block entity is replaced or in another level, or the
        // player is past the 64.0 limit.
        return this.blockEntity != null
                && ControllerCore.of(this.blockEntity) != null
                && !this.blockEntity.m_58901_()
                && this.blockEntity.m_58904_() == player.m_9236_()
                && player.m_9236_().m_7702_(this.blockEntity.m_58899_()) == this.blockEntity
                && player.m_20238_(this.blockEntity.m_58899_().m_252807_()) <= 64.0;
    }
}
