// Stand-in for Minecraft's BufferBuilder: collects the vertices of one batch (screen position, colour, uv); Tesselator.end records the batch into the frame.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    /** One finished vertex: transformed position, ARGB colour, texture coordinates. */
    public record Vertex(float x, float y, float z, int colour, float u, float v) {
    }

    private VertexFormat.Mode mode;
    private VertexFormat format;
    private final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z, u, v;
    private int colour = 0xFFFFFFFF;

    /** begin(mode, format) */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.mode != null) throw new IllegalStateException("Already building");
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    /** vertex(matrix, x, y, z): the position goes through the pose matrix */
    public VertexConsumer m_252986_(Matrix4f pose, float px, float py, float pz) {
        if (mode == null) throw new IllegalStateException("Not building");
        Vector3f p = pose.transformPosition(new Vector3f(px, py, pz));
        x = p.x;
        y = p.y;
        z = p.z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        colour = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, colour, u, v));
        colour = 0xFFFFFFFF;
        u = v = 0;
    }

    public boolean building() {
        return mode != null;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    /** Ends the batch, handing back its vertices. */
    List<Vertex> finish() {
        if (mode == null) throw new IllegalStateException("Not building");
        List<Vertex> out = List.copyOf(vertices);
        vertices.clear();
        mode = null;
        return out;
    }
}
