// Stand-in for Minecraft's Tesselator: one shared BufferBuilder; `end` records the finished batch (mode, vertices, colour, shader, texture) into the current GuiGraphics frame.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.gui.GuiGraphics;

public class Tesselator {
    /** A drawn batch, kept for the last frame so its vertices can be inspected. */
    public record Batch(VertexFormat.Mode mode, VertexFormat format, String shader, String texture, List<BufferBuilder.Vertex> vertices) {
    }

    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private final List<Batch> batches = new ArrayList<>();
    private GuiGraphics batchesFrame;

    /** getInstance */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end: records the batch into the current frame */
    public void m_85914_() {
        VertexFormat.Mode mode = builder.mode();
        VertexFormat format = builder.format();
        List<BufferBuilder.Vertex> vs = builder.finish();
        if (vs.isEmpty()) return;
        String texture = format.hasUv ? "texture " + RenderSystem.getShaderTexture(0) : null;
        Batch batch = new Batch(mode, format, RenderSystem.getShaderName(), texture, vs);
        GuiGraphics g = GuiGraphics.current();
        if (g == null) return;
        if (batchesFrame != g) {
            batches.clear();
            batchesFrame = g;
        }
        batches.add(batch);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (BufferBuilder.Vertex v : vs) {
            minX = Math.min(minX, v.x());
            minY = Math.min(minY, v.y());
            maxX = Math.max(maxX, v.x());
            maxY = Math.max(maxY, v.y());
        }
        BufferBuilder.Vertex first = vs.get(0), lastV = vs.get(vs.size() - 1);
        String what = String.format("%s x%d %s%s from (%.1f,%.1f) to (%.1f,%.1f)", mode, vs.size(), format,
                texture != null ? " " + texture : "", first.x(), first.y(), lastV.x(), lastV.y());
        if (mode == VertexFormat.Mode.QUADS && vs.size() >= 12) {
            // A strip of quads (a drawn line): the middle of its quarter, half and three-quarter quads' start edges.
            StringBuilder via = new StringBuilder(" via");
            for (int k = 1; k <= 3; k++) {
                int q = vs.size() / 4 * k / 4 * 4;
                via.append(String.format(" (%.1f,%.1f)", (vs.get(q).x() + vs.get(q + 1).x()) / 2, (vs.get(q).y() + vs.get(q + 1).y()) / 2));
            }
            what += via;
        }
        g.recordScreen("vertices", minX, minY, maxX, maxY, format.hasColour ? first.colour() : 0xFFFFFFFF, what);
    }

    /** The vertex batches drawn in the last frame. */
    public List<Batch> lastFrameBatches() {
        return batchesFrame == GuiGraphics.current() ? Collections.unmodifiableList(batches) : List.of();
    }
}
