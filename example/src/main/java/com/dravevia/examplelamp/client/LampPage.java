/*
 * Draws the lamp's tab inside a controller screen and adds one button. init() adds the button
 * through the host, and render() reads the module from the host's controller core on every frame,
 * so the swatch and text follow the latest synced values. Every position is an offset from the
 * host's page origin, below the tab strip. The button flips setupOn in the screen's copy only.
 */
package com.dravevia.examplelamp.client;

import com.dravevia.examplelamp.ExampleLamp;
import com.dravevia.examplelamp.LampModule;
import com.dravevia.logic.api.client.ControllerPage;
import com.dravevia.logic.api.client.PageHost;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The lamp's tab ("Setup" while it is the controller's only page): the lamp as it is now, its
 * setup values, and one button.
 */
public class LampPage extends ControllerPage {
    /**
     * The host provides everything the page uses: its origin, its font, the controller core and
     * toasts.
     */
    private final PageHost host;

    public LampPage(PageHost host) {
        this.host = host;
    }

    @Override
    public String title() {
        return "Lamp";
    }

    @Override
    public void init() {
        // Widgets added through the host show only on this tab. The panel's top 20 px hold the tabs.
        host.addPageWidget(Button.builder(Component.literal("Toggle \"starts on\""), b -> {
            // This example has no packet of its own, so the change stays in the screen's copy of
            // the controller until the server next sends it; a real add-on sends it to the server.
            LampModule lamp = host.core().module(ExampleLamp.LAMP);
            // After one click a new lamp's Setup line reads "white, starts on". The button sits 10
            // px in and 68 px down from the page origin, 120 by 20 px.
            lamp.setupOn = !lamp.setupOn;
            host.toast("Changed on this screen only");
        }).bounds(host.pageLeft() + 10, host.pageTop() + 68, 120, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The module is fetched again on every frame, not cached, so values synced from the server
        // show up at once.
        LampModule lamp = host.core().module(ExampleLamp.LAMP);
        int x = host.pageLeft() + 10;
        // The 26 px offset keeps the swatch clear of the 20 px the tabs take.
        int y = host.pageTop() + 26;
        // A swatch in the lamp's colour while it is lit, dark while it is off.
        graphics.fill(x, y, x + 12, y + 12, lamp.on ? LampModule.rgb(lamp.colour) : 0xFF202020);
        // The status starts 18 px right of the 12 px swatch, 2 px lower to line up with it. It is
        // drawn in white without a shadow.
        graphics.drawString(host.font(), lamp.status(), x + 18, y + 2, 0xFFFFFFFF, false);
        // The setup line goes 22 px below in grey, for example "Setup: white, starts off".
        graphics.drawString(host.font(), "Setup: " + LampModule.name(lamp.setupColour) + ", starts "
                + (lamp.setupOn ? "on" : "off"), x, y + 22, 0xFFA0A0A0, false);
    }
}
