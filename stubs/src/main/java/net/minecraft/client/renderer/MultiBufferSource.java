// Stand-in for Minecraft's MultiBufferSource: a sink for world-style rendering; its BufferSource belongs to a GuiGraphics frame, where drawn entities are recorded.
package net.minecraft.client.renderer;

import net.minecraft.client.gui.GuiGraphics;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        private final GuiGraphics graphics;

        public BufferSource(GuiGraphics graphics) {
            this.graphics = graphics;
        }

        public GuiGraphics graphics() {
            return graphics;
        }

        /** endBatch: nothing is buffered, the records are already in the frame */
        public void m_109911_() {
        }
    }
}
