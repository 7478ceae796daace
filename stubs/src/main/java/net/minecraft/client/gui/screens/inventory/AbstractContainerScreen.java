// Stand-in for Minecraft 1.21.1 (not the real game): a screen over a container menu, without slots.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The panel of imageWidth by imageHeight is centred in the window at leftPos, topPos. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Background and widgets, then the labels drawn relative to the panel. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only the title is drawn; the game also draws the player inventory's name, which the
        // constructor here ignores.
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
    }

    /** There are no slots here, so no item tooltips. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** Escape, or the inventory key E, closes the container. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // E is fixed here, while the game matches the player's rebindable inventory key.
        if (keyCode == InputConstants.KEY_E) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public final void tick() {
        super.tick();
        // This runs every tick here; the game instead closes the container when the player is dead
        // or removed.
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
