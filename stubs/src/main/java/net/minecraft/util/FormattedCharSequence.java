// Stand-in for Minecraft 1.21.1 (not the real game): one line of text as Font.split gives it.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Stand-in only: the characters of the line as plain text. */
    String text();
}
