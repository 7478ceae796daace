/*
 * Holds the deferred registry for menu types and its single controller menu entry. register must
 * receive the mod event bus during construction, otherwise CONTROLLER_MENU.get() has nothing to
 * resolve.
 */
package com.dravevia.logic;

import com.dravevia.logic.controller.LogicControllerMenu;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LogicContent {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "asterionlogic");

    /**
     * The IContainerFactory cast picks Forge's factory form, whose menu constructor also receives
     * the extra data buffer. The type is enabled under the vanilla feature set.
     */
    public static final RegistryObject<MenuType<LogicControllerMenu>> CONTROLLER_MENU =
            MENUS.register("controller", () -> new MenuType<>(
                    (IContainerFactory<LogicControllerMenu>) LogicControllerMenu::new, FeatureFlags.VANILLA_SET));

    private LogicContent() {
    }

    static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
