/*
 * Mod entry point: the constructor attaches the menu registry and the network registration
 * listener to the mod event bus, and a client-only subscriber binds the controller menu type to
 * its screen. The screen binding reads LogicContent.CONTROLLER_MENU, so it relies on the registry
 * having been attached in the constructor.
 */
package com.dravevia.logic;

import com.dravevia.logic.client.LogicControllerScreen;
import com.dravevia.logic.controller.LogicControllerMenu;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.slf4j.Logger;

@Mod(DraveviaLogic.MOD_ID)
public class DraveviaLogic {
    public static final String MOD_ID = "asterionlogic";

    public static final Logger LOGGER = LogUtils.getLogger();

    public DraveviaLogic(IEventBus modEventBus, ModContainer modContainer) {
        LogicContent.register(modEventBus);
        // Added as a listener rather than called directly, so LogicNetwork::register runs only
        // when the bus fires its event.
        modEventBus.addListener(LogicNetwork::register);
    }

    @EventBusSubscriber(modid = DraveviaLogic.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onRegisterScreens(RegisterMenuScreensEvent event) {
            event.register(LogicContent.CONTROLLER_MENU.get(),
                    (LogicControllerMenu menu, Inventory inventory, Component title) ->
                            new LogicControllerScreen(menu, inventory, title));
        }
    }
}
