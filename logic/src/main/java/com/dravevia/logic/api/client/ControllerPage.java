/*
 * Base for one module's tab on the controller screen. A Factory builds it per screen around a
 * PageHost. The screen then calls init on each layout, render and the input hooks while the tab is
 * shown, tick on every client tick, and onHidden when the player switches tabs. Every hook does
 * nothing by default, so a page overrides only what it uses.
 */
package com.dravevia.logic.api.client;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A module's tab on the controller screen, made for each screen by its {@link Factory}.
 * Like a controller module, what a page does not use does nothing.
 */
public abstract class ControllerPage {

    /** Makes the page for one controller screen. */
    @FunctionalInterface
    public interface Factory {
        ControllerPage create(PageHost host);
    }

    /** The tab label, used when the controller has more than one page. */
    public abstract String title();

    /** Called each time the screen lays itself out; add widgets through the host here. */
    public void init() {
    }

    /** The player switched to another tab. */
    public void onHidden() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Input hooks return whether the page handled the event; the false defaults leave it
     * unhandled.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** True while the page wants every key but Escape. */
    public boolean capturesKeyboard() {
        return false;
    }

    /** Every client tick while the screen is open, shown or not. */
    public void tick() {
    }
}
