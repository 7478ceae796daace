// Stand-in for Minecraft 1.21.1 (not the real game): a screen with widgets, focus and input routing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Widgets are drawn in the order they were added and get the mouse in that order; a widget that
 * takes a click becomes the focused one, which gets the keys.
 */
public abstract class Screen {
    /** Whether the game runner holds shift down; there is no window to ask. */
    private static boolean shiftDown;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();
    @Nullable
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Lays the screen out for a window of this size, from scratch. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // The game runs init only on the first call and repositions widgets afterwards; here every
        // call clears and rebuilds them.
        renderables.clear();
        children.clear();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** A dark backdrop over the whole window. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF101010);
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and arrow keys do not move focus here, as they do in the game.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    /** The first widget, in the order added, that takes the click becomes focused. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : children) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widget);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return focused != null && focused.mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /** Goes to the widget under the mouse. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget widget : children) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                return widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    public void tick() {
    }

    /** The screen is being replaced or closed. */
    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    /** Stand-in only: the game runner sets which modifier keys are held for the next input. */
    public static void holdKeys(boolean shift) {
        shiftDown = shift;
    }
}
