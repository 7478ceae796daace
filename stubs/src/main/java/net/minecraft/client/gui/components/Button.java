// Stand-in for Minecraft 1.21.1 (not the real game): a button with a centred label that runs its action.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    protected final OnPress onPress;

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** Enter or Space presses a focused button. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || keyCode != InputConstants.KEY_RETURN && keyCode != InputConstants.KEY_SPACE
                && keyCode != InputConstants.KEY_NUMPADENTER) {
            return false;
        }
        // No click sound plays here, unlike the game.
        onPress();
        return true;
    }

    /** A box, lighter while hovered or focused and dark when inactive, with the label centred. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = getX();
        int y = getY();
        // Flat fills take the place of the game's button sprites, and a label wider than the
        // button is not scrolled as the game does.
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int fill = !active ? 0xFF2C2C2C : isHovered || isFocused() ? 0xFF8A8AA8 : 0xFF6B6B6B;
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        String label = getMessage().getString();
        graphics.drawString(font, label, x + (width - font.width(label)) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
