// Stand-in for Minecraft 1.21.1 (not the real game): an NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One NBT value. The ids are the game's: 1 byte, 3 int, 4 long, 5 float, 7 byte[], 8 string, 9 list,
 * 10 compound, 11 int[], 12 long[]; 0 is the end tag.
 */
public interface Tag {
    byte getId();

    Tag copy();

    String getAsString();

    /** Writes the payload only (no type byte, no name). */
    void write(DataOutput output) throws IOException;
}
