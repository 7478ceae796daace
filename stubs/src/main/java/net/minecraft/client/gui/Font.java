// Stand-in for Minecraft 1.21.1 (not the real game): a font with fixed metrics, 6 px a character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Every character is 6 px wide and a line is 9 px tall. */
public class Font {
    /** Width of every character, in GUI pixels. */
    private static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    /** Lines of at most {@code maxWidth}, broken at spaces; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        // At least one character a line, so a width below one character still makes progress.
        int max = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text.getString();
        if (all.isEmpty()) {
            return lines;
        }
        for (String paragraph : all.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (word.isEmpty()) {
                    continue;
                }
                if (line.length() > 0 && line.length() + 1 + word.length() <= max) {
                    line.append(' ').append(word);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(sequence(line.toString()));
                    line.setLength(0);
                }
                while (word.length() > max) {
                    lines.add(sequence(word.substring(0, max)));
                    word = word.substring(max);
                }
                line.append(word);
            }
            lines.add(sequence(line.toString()));
        }
        return lines;
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / ADVANCE)));
    }

    private static FormattedCharSequence sequence(String line) {
        return () -> line;
    }
}
