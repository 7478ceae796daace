// Stand-in for Minecraft 1.21.1 (not the real game): a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor METAL = new MapColor(0xA7A7A7);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
