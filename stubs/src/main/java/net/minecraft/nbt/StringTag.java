// Stand-in for Minecraft 1.21.1 (not the real game): the NBT string tag (id 8).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    /** The text in double quotes, with backslashes and double quotes escaped. */
    public static String quoteAndEscape(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public Tag copy() {
        return this;
    }

    /** The plain text, unquoted. */
    @Override
    public String getAsString() {
        return data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    /** The quoted form, as in a compound's text. */
    @Override
    public String toString() {
        return quoteAndEscape(data);
    }
}
