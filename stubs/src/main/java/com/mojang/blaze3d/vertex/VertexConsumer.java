// Stand-in for Minecraft's VertexConsumer: the chained per-vertex calls (colour, texture coordinates, end of vertex).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** color(r, g, b, a), 0..255 each */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv(u, v) */
    VertexConsumer m_7421_(float u, float v);

    /** endVertex */
    void m_5752_();
}
