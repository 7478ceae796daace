/*
 * Owns the deferred menu registry for the mod's namespace and the controller menu type, built from
 * LogicControllerMenu's buffer-reading constructor.
 */
package com.dravevia.logic;

import com.dravevia.logic.controller.LogicControllerMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LogicContent {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, DraveviaLogic.MOD_ID);

    /**
     * The supplier is only usable after the registry has been populated.
     */
    public static final Supplier<MenuType<LogicControllerMenu>> CONTROLLER_MENU =
            MENUS.register("controller", () -> IMenuTypeExtension.create(LogicControllerMenu::new));

    private LogicContent() {
    }

    /**
     * Must run on the mod event bus, as the mod constructor does.
     */
    static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
