// Stand-in for Minecraft 1.21.1 (not the real game): the NBT long[] tag (id 12).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike the game's, which is also a mutable list of long tags, this stub is no list; only the
 * array is reachable.
 */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    /** The backing array, not a copy, as in the game. */
    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public byte getId() {
        return 12;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append("L");
        }
        return out.append(']').toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long value : data) {
            output.writeLong(value);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(other.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
