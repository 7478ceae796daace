// Stand-in for Minecraft 1.21.1 (not the real game): a text component, literal or translatable.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    /** No language is loaded here, so the text is the key, as in the game for a missing entry. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true);
    }

    String getString();
}
