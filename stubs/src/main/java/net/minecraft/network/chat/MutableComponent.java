// Stand-in for Minecraft 1.21.1 (not the real game): a text component, literal or translatable.
package net.minecraft.network.chat;

/**
 * A literal text or a translation key. getString gives the text, or the key of a translatable
 * one, as the game does when the language has no entry for it.
 */
public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return translatable ? "translation{key='" + text + "'}" : "literal{" + text + "}";
    }
}
