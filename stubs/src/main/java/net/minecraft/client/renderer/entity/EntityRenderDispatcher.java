// Stand-in for Minecraft's EntityRenderDispatcher: "renders" an entity by recording it (type and screen position) into the frame of the buffer source.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityRenderDispatcher {
    private Quaternionf cameraOrientation = new Quaternionf();
    private boolean renderShadow = true;

    /** overrideCameraOrientation */
    public void m_252923_(Quaternionf orientation) {
        this.cameraOrientation = orientation;
    }

    /** setRenderShadow */
    public void m_114468_(boolean renderShadow) {
        this.renderShadow = renderShadow;
    }

    /** render(entity, x, y, z, yaw, partialTick, pose, buffers, light) */
    public void m_114384_(Entity entity, double x, double y, double z, float yaw, float partialTick,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        if (!(buffers instanceof MultiBufferSource.BufferSource source)) return;
        pose.m_85836_();
        pose.m_252880_((float) x, (float) y, (float) z);
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(new Vector3f());
        pose.m_85849_();
        source.graphics().recordScreen("entity", at.x, at.y, at.x, at.y, 0xFFFFFFFF,
                entity.getType().getKey() + (renderShadow ? " (shadow)" : ""));
    }
}
