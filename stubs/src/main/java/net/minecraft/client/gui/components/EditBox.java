// Stand-in for Minecraft 1.21.1 (not the real game): a one-line text field with a cursor.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Text limited by a maximum length and a filter; the responder hears each change of the value.
 * Keys and characters reach it only while it is focused.
 */
public class EditBox extends AbstractWidget {
    /** Room for the border and padding on each side. */
    private static final int PADDING = 4;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    /** The first character shown, so the cursor always stays in view. */
    private int displayPos;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            update(value.substring(0, length), cursorPos);
        }
    }

    /** Refused when the filter rejects it; cut to the maximum length; the cursor goes to the end. */
    public void setValue(String text) {
        if (filter.test(text)) {
            String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
            update(cut, cut.length());
        }
    }

    public String getValue() {
        return value;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void update(String newValue, int cursor) {
        String old = value;
        value = newValue;
        moveCursorTo(cursor);
        // The game's responder hears every setValue, even one that leaves the text as it was; here
        // only real changes reach it.
        if (responder != null && !newValue.equals(old)) {
            responder.accept(newValue);
        }
    }

    private void moveCursorTo(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        displayPos = Math.min(displayPos, cursorPos);
        String before = value.substring(displayPos, cursorPos);
        if (font.width(before) > innerWidth()) {
            // Scroll so the cursor is at the right edge: the longest end of the text before it that fits.
            String reversed = new StringBuilder(value.substring(0, cursorPos)).reverse().toString();
            displayPos = cursorPos - font.plainSubstrByWidth(reversed, innerWidth()).length();
        }
    }

    private int innerWidth() {
        return width - PADDING * 2;
    }

    /** Focuses the box and puts the cursor at the clicked character. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
        int offset = (int) Math.floor(mouseX) - getX() - PADDING;
        moveCursorTo(displayPos + font.plainSubstrByWidth(value.substring(displayPos), offset).length());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Modifiers are ignored: there is no selection, clipboard or word-wise moving and
        // deleting, which the game does with shift and control.
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> delete(-1);
            case InputConstants.KEY_DELETE -> delete(1);
            case InputConstants.KEY_LEFT -> moveCursorTo(cursorPos - 1);
            case InputConstants.KEY_RIGHT -> moveCursorTo(cursorPos + 1);
            case InputConstants.KEY_HOME -> moveCursorTo(0);
            case InputConstants.KEY_END -> moveCursorTo(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Removes {@code count} characters after the cursor, or before it when negative. */
    private void delete(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        String result = value.substring(0, from) + value.substring(to);
        if (from != to && filter.test(result)) {
            update(result, from);
        }
    }

    /** Inserts a printable character at the cursor when the result fits and passes the filter. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The game also refuses the section sign here; this stub lets it through.
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        String result = value.substring(0, cursorPos) + codePoint + value.substring(cursorPos);
        if (result.length() <= maxLength && filter.test(result)) {
            update(result, cursorPos + 1);
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textX = x + PADDING;
        int textY = y + (height - 8) / 2;
        graphics.drawString(font, font.plainSubstrByWidth(value.substring(displayPos), innerWidth()),
                textX, textY, 0xFFE0E0E0, true);
        if (isFocused()) {
            int cursorX = textX + font.width(value.substring(displayPos, cursorPos));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight, 0xFFD0D0D0);
        }
    }
}
