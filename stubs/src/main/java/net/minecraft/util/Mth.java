// Stand-in for Minecraft 1.21.1 (not the real game): maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }
}
