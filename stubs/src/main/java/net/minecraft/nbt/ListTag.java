// Stand-in for Minecraft 1.21.1 (not the real game): the NBT list tag (id 9).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of tags that all have the same type. The element type is 0 until the first add.
 */
public final class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /** Adds the tag; refused (false) when its type differs from the elements already held. */
    public boolean add(Tag tag) {
        // A mismatched tag gives false here; the game's add throws UnsupportedOperationException
        // instead.
        if (type != 0 && tag.getId() != type) {
            return false;
        }
        type = tag.getId();
        return list.add(tag);
    }

    public Tag get(int index) {
        return list.get(index);
    }

    /** The compound at index, or a new empty one when out of range or not a compound. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The string at index; other tags give their text; out of range gives "". */
    public String getString(int index) {
        if (index < 0 || index >= list.size()) {
            return "";
        }
        Tag tag = list.get(index);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    /** The int at index, or 0 when out of range or not an int tag. */
    public int getInt(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag tag ? tag.getAsInt() : 0;
    }

    public byte getElementType() {
        return type;
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        copy.type = type;
        return copy;
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            out.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return out.append(']').toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && other.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
