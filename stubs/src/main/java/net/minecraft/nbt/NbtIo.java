// Stand-in for Minecraft 1.21.1 (not the real game): binary NBT, plain and GZIP.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Big-endian NBT: a type byte, a name for named entries, then the payload. A file holds one named
 * compound (named "").
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        output.writeUTF("");
        tag.write(output);
    }

    /** Reads a named compound; any other root tag fails. */
    public static CompoundTag read(DataInput input) throws IOException {
        if (input.readByte() != 10) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readPayload((byte) 10, input);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            write(tag, output);
        }
    }

    /**
     * The accounter is ignored here, unlike the game, which charges the read to it.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream input = new DataInputStream(
                new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            return read(input);
        }
    }

    /** Writes a type byte and the payload, without a name; null is written as the end tag 0. */
    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag == null ? 0 : tag.getId());
        if (tag != null) {
            tag.write(output);
        }
    }

    /** Reads what writeAnyTag wrote; the end tag gives null. */
    public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        // The end tag reads as null here; the game returns its EndTag instance, which
        // FriendlyByteBuf then maps to null.
        return type == 0 ? null : readPayload(type, input);
    }

    private static Tag readPayload(byte type, DataInput input) throws IOException {
        switch (type) {
            case 1:
                return ByteTag.valueOf(input.readByte());
            case 3:
                return IntTag.valueOf(input.readInt());
            case 4:
                return LongTag.valueOf(input.readLong());
            case 5:
                return FloatTag.valueOf(input.readFloat());
            case 7: {
                byte[] data = new byte[input.readInt()];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case 8:
                return StringTag.valueOf(input.readUTF());
            case 9: {
                byte elementType = input.readByte();
                int count = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < count; i++) {
                    list.add(readPayload(elementType, input));
                }
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != 0; entryType = input.readByte()) {
                    compound.put(input.readUTF(), readPayload(entryType, input));
                }
                return compound;
            }
            case 11: {
                int[] data = new int[input.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case 12: {
                long[] data = new long[input.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            // Short (2) and double (6) tags, which the game reads, fail here as unknown.
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
