// Stand-in for Minecraft 1.21.1 (not the real game): what opens a menu, with its title.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public interface MenuProvider {
    Component getDisplayName();

    @Nullable
    AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player);
}
