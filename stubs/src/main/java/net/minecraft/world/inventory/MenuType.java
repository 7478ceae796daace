// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real game): a menu type and its client factory.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    /**
     * Takes no feature flag set, which the game's constructor also needs.
     */
    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** The client's copy of the menu, made from the data the server sent when opening it. */
    public T create(int windowId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> factory
                ? factory.create(windowId, playerInventory, extraData)
                : constructor.create(windowId, playerInventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
