// Stand-in for Minecraft 1.21.1 (not the real game): the NBT read quota; only the unlimited one.
package net.minecraft.nbt;

/**
 * The quota of an NBT read. Only the unlimited accounter exists here, so no read is refused.
 */
public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        // Counts nothing; the game's caps nesting depth at 512.
        return new NbtAccounter();
    }
}
