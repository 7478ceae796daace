/*
 * Gives pages and pickers the controller core, the screen font and a timed message; toast(text)
 * lasts 50 ticks.
 */
package com.dravevia.logic.api.client;

import com.dravevia.logic.controller.ControllerCore;

import net.minecraft.client.gui.Font;

public interface ScreenContext {
    ControllerCore core();

    Font font();

    void toast(String text, int ticks);

    default void toast(String text) {
        toast(text, 50);
    }
}
