/*
 * Entry point of the mod. The constructor registers the menu type on the mod event bus and builds
 * the network channel. A client-only subscriber then binds the controller menu type to its screen
 * during client setup.
 */
package com.dravevia.logic;

import com.dravevia.logic.client.LogicControllerScreen;
import com.dravevia.logic.controller.LogicControllerMenu;
import com.mojang.logging.LogUtils;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("asterionlogic")
public class DraveviaLogic {

    public static final Logger LOGGER = LogUtils.getLogger();

    public DraveviaLogic(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        // Must run in the constructor so the deferred menu entry is registered before client setup
        // reads it.
        LogicContent.register(modBus);
        LogicNetwork.register();
    }

    @Mod.EventBusSubscriber(modid = "asterionlogic", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Screen binding is queued with enqueueWork so it runs on the main thread. The cast
            // gives the screen constructor the exact menu type it expects.
            event.enqueueWork(() -> MenuScreens.register((MenuType<LogicControllerMenu>) LogicContent.CONTROLLER_MENU.get(),
                    LogicControllerScreen::new)
            );
        }
    }
}
