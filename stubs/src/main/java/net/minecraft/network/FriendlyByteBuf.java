// Stand-in for Minecraft 1.21.1 (not the real game): the game's packet buffer over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * Reads and writes the game's packet data on a netty buffer: 7-bit var ints, UTF-8 strings and
 * byte arrays prefixed with their var-int length, NBT and block positions. Encoding failures throw
 * IllegalArgumentException and decoding failures IllegalStateException (the game's EncoderException
 * and DecoderException).
 */
public class FriendlyByteBuf {
    /** The game's default maximum string length, in characters. */
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] destination) {
        source.readBytes(destination);
        return this;
    }

    public boolean release() {
        return source.release();
    }

    /** Seven bits a byte, low bits first; the high bit marks that another byte follows. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Reads a var int of at most five bytes. */
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    /** Fails when the text is longer than maxLength characters. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException(
                    "String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** Fails when the encoded length passes maxLength * 3 bytes or the text passes maxLength characters. */
    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("Encoded string length " + length + " is out of range (max "
                    + maxLength * 3 + " bytes)");
        }
        // Too few readable bytes fail here with netty's IndexOutOfBoundsException, not the
        // decoding exception the game throws.
        String text = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new IllegalStateException(
                    "String too long (" + text.length() + " > " + maxLength + " characters)");
        }
        return text;
    }

    /** A type byte and the payload, without a name; null is written as the end tag 0. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to write NBT", e);
        }
        return this;
    }

    /** The compound written by writeNbt; null for the end tag; any other tag fails. */
    public CompoundTag readNbt() {
        Tag tag;
        try {
            // No size quota here; the game's readNbt caps the read at 2 MiB and fails beyond it.
            tag = NbtIo.readAnyTag(new ByteBufInputStream(source), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
        if (tag == null || tag instanceof CompoundTag) {
            return (CompoundTag) tag;
        }
        throw new IllegalStateException("Not a compound tag: " + tag);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    /** A var-int length and the bytes. */
    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** Fails when the written length passes maxLength. */
    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }
}
