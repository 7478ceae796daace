/*
 * Slotless container menu for the logic controller: it holds a block entity, resolves its
 * ControllerCore on demand, and checks whether the player may still use it. The client rebuilds
 * the menu from a block position read off the open packet.
 */
package com.dravevia.logic.controller;

import com.dravevia.logic.LogicContent;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LogicControllerMenu extends AbstractContainerMenu {
    private final BlockEntity blockEntity;

    public LogicControllerMenu(int id, Inventory playerInventory, BlockEntity blockEntity) {
        super(LogicContent.CONTROLLER_MENU.get(), id);
        this.blockEntity = blockEntity;

        ControllerCore controller = ControllerCore.of(blockEntity);
        // Only the server marks the core changed, and only when the block entity has a core.
        if (controller != null && !playerInventory.player.level().isClientSide()) {
            controller.markChanged();
        }
    }

    public LogicControllerMenu(int id, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Yields null if nothing is loaded at that position, which makes stillValid and isFor
        // false.
        this(id, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public ControllerCore core() {
        return ControllerCore.of(blockEntity);
    }

    public boolean isFor(BlockPos pos, Player player) {
        return blockEntity != null && blockEntity.getBlockPos().equals(pos) && stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires this same live entity at its position in the player's level, within 8 blocks
        // (64 = 8²) of its center.
        return blockEntity != null
                && ControllerCore.of(blockEntity) != null
                && !blockEntity.isRemoved()
                && blockEntity.getLevel() == player.level()
                && player.level().getBlockEntity(blockEntity.getBlockPos()) == blockEntity
                && player.distanceToSqr(blockEntity.getBlockPos().getCenter()) <= 64.0;
    }
}
