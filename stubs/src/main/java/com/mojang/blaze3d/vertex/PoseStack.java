// Stand-in for Minecraft 1.21.1 (not the real game): a stack of 2-D poses (translate and scale).
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

/** The GUI's pose stack. Only x and y matter on a flat screen; z is ignored. */
public class PoseStack {
    private final Deque<AffineTransform> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new AffineTransform());
    }

    public void pushPose() {
        poses.push(new AffineTransform(poses.peek()));
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        poses.peek().translate(x, y);
    }

    public void translate(double x, double y, double z) {
        poses.peek().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        poses.peek().scale(x, y);
    }

    /** Stand-in only: the current pose, mapping GUI coordinates to screen pixels. */
    public AffineTransform transform() {
        return poses.peek();
    }
}
