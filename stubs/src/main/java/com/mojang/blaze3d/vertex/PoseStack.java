// Stand-in for Minecraft's PoseStack: a real stack of JOML pose matrices (translate/scale/rotate), members the mod calls only.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.add(new Pose(new Matrix4f()));
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
    }

    /** mulPose (rotation) */
    public void m_252781_(Quaternionf q) {
        stack.getLast().pose.rotate(q);
    }

    /** mulPoseMatrix */
    public void m_252931_(Matrix4f m) {
        stack.getLast().pose.mul(m);
    }

    /** pushPose */
    public void m_85836_() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    /** popPose */
    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow: popPose without pushPose");
        stack.removeLast();
    }

    /** last */
    public Pose m_85850_() {
        return stack.getLast();
    }

    /** Depth of pushes above the base pose (a frame should end at 0). */
    public int depth() {
        return stack.size() - 1;
    }

    /** Maps a point through the current pose (used to record drawn positions on screen). */
    public Vector3f transform(float x, float y) {
        return stack.getLast().pose.transformPosition(new Vector3f(x, y, 0));
    }

    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** pose matrix */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
