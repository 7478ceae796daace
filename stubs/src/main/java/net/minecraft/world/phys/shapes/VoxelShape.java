// Stand-in for Minecraft 1.21.1 (not the real game): a shape as one box, in block units.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(0, 0, 0, 1, 1, 1);

    private final double[] min;
    private final double[] max;

    /**
     * Corners go unchecked, unlike Shapes.box, which throws when any minimum exceeds its maximum.
     */
    public VoxelShape(double x1, double y1, double z1, double x2, double y2, double z2) {
        min = new double[]{x1, y1, z1};
        max = new double[]{x2, y2, z2};
    }

    public double min(Direction.Axis axis) {
        return min[axis.ordinal()];
    }

    public double max(Direction.Axis axis) {
        return max[axis.ordinal()];
    }

    @Override
    public String toString() {
        return "Box[" + min[0] + "," + min[1] + "," + min[2] + " -> " + max[0] + "," + max[1] + "," + max[2] + "]";
    }
}
