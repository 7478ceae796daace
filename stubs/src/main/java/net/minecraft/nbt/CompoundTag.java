// Stand-in for Minecraft 1.21.1 (not the real game): the NBT compound tag (id 10).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named tags. Absent or wrongly typed keys read as 0, "", false, empty arrays or an empty
 * compound or list (new, not stored). The numeric getters read any numeric tag.
 */
public final class CompoundTag implements Tag {
    /** The type that contains(key, type) takes as any number. */
    private static final int ANY_NUMERIC = 99;
    private final Map<String, Tag> tags = new HashMap<>();

    /** Stores the tag and returns the one it replaced, if any. */
    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    /** Stored as a byte tag of 1 or 0. */
    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    /** The type id of the tag under key, 0 when absent. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? 0 : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** True when the tag under key has that type; type 99 accepts any numeric tag. */
    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || type == ANY_NUMERIC && id >= 1 && id <= 6;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public int getInt(String key) {
        // A float tag is cut toward zero here, so -1.5f reads as -1, where the game floors it to
        // -2; the game's getByte floors as well, while its getLong does not.
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return contains(key, 8) ? tags.get(key).getAsString() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag tag ? tag.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag tag ? tag.getAsLongArray() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /**
     * The stored list when its elements have that type (or it is empty, as in the game), else a
     * new empty list.
     */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    private Number number(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof ByteTag t) {
            return t.getAsByte();
        }
        if (tag instanceof IntTag t) {
            return t.getAsInt();
        }
        if (tag instanceof LongTag t) {
            return t.getAsLong();
        }
        return tag instanceof FloatTag t ? t.getAsFloat() : 0;
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("{");
        // Entries come in hash-map order here; the game's text sorts the keys first, so the
        // strings of equal compounds may differ between the two.
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            String key = entry.getKey();
            out.append(out.length() == 1 ? "" : ",")
                    .append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quoteAndEscape(key))
                    .append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    /** Writes each entry (type, name, payload) and then the end tag 0. */
    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
