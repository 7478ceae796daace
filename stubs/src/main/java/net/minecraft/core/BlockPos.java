// Stand-in for Minecraft 1.21.1 (not the real game): an immutable block position.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/**
 * An immutable block position. asLong packs x and z in 26 bits each and y in 12 bits, so it holds
 * any position of a world.
 */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> (XZ_BITS + Y_BITS)),
                (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)),
                (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS)));
    }

    public long asLong() {
        return ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)
                | ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS
                | (long) y & ((1L << Y_BITS) - 1);
    }

    /**
     * Only getX and getY exist here; the game's BlockPos also has getZ and gets its coordinates
     * from Vec3i.
     */
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    /** The centre of the block. */
    public Vec3 getCenter() {
        return new Vec3(x + 0.5, y + 0.5, z + 0.5);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
