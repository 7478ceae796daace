// Stand-in for Minecraft 1.21.1 (not the real game): the NBT float tag (id 5).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag implements Tag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        // A new tag each call; the game reuses one shared tag for 0.0f.
        return new FloatTag(data);
    }

    public float getAsFloat() {
        return data;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + "f";
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(data);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
