/*
 * Draws a client-side living entity of a given type as a GUI icon, scaled so its bounding box fits
 * the area and centred in it. Each draw fetches a shared cached instance through resolve, rewrites
 * its pose, pushes a transform onto the pose stack and renders it through the entity render
 * dispatcher, restoring dispatcher, lighting and pose-stack state in a finally block. Any
 * exception during rendering marks the type as failed, so later draws of that type go straight to
 * the fallback icon. The cache and failure set are static, cleared whenever the client level
 * changes, and capped at a fixed number of types.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Icon that renders a living entity scaled to fit the drawn area instead of a flat sprite,
 * falling back to the wrapped icon when no entity can be created or rendering fails.
 *
 * The entity is posed with a fixed body yaw, head yaw and pitch, with the shadow suppressed.
 * Client instances are cached per entity type for the current client level; without a level
 * the fallback is drawn.
 */
public final class InlineEntityIcon extends Icon {
    /**
     * Once this many types are cached, any new type resolves to null and draws its fallback until
     * the level changes.
     */
    private static final int MAX_CACHED = 64;
    private static final float BODY_YAW = 192.0F;
    private static final float HEAD_YAW = 205.0F;
    private static final float PITCH = -5.0F;
    private static final float CAMERA_TILT = 5.0F;

    /**
     * Shared by every icon, so all icons of one type draw the same entity instance.
     */
    private static final Map<EntityType<?>, LivingEntity> CACHE = new HashMap<>();
    private static final Set<EntityType<?>> FAILED = new HashSet<>();
    @Nullable
    private static ClientLevel cachedLevel;

    private final EntityType<?> type;
    private final Icon fallback;

    private InlineEntityIcon(EntityType<?> type, Icon fallback) {
        this.type = type;
        this.fallback = fallback;
    }

    public static Icon of(EntityType<?> type, Icon fallback) {
        return new InlineEntityIcon(type, fallback);
    }

    @Override
    public void draw(GuiGraphics g, int x, int y, int w, int h) {
        LivingEntity livingEntity = resolve(type);
        if (livingEntity == null) {
            fallback.draw(g, x, y, w, h);
            return;
        }
        // The 0.1 floor keeps a zero-sized box from dividing by zero; e.g. a 16x16 area and a
        // 0.6x1.8 box give scale min(26.7, 8.9) = 8.9 and a drawn height of 16.
        float bbWidth = Math.max(0.1F, livingEntity.m_20205_());
        float bbHeight = Math.max(0.1F, livingEntity.m_20206_());
        float scale = Math.min(w / bbWidth, h / bbHeight);
        float drawnHeight = bbHeight * scale;
        try {
            // The pose is rewritten on every draw because the cached instance is shared and may
            // have been changed elsewhere.
            livingEntity.f_20883_ = BODY_YAW;
            livingEntity.f_20884_ = BODY_YAW;
            livingEntity.m_146922_(HEAD_YAW);
            livingEntity.f_19859_ = HEAD_YAW;
            livingEntity.f_20885_ = HEAD_YAW;
            livingEntity.f_20886_ = HEAD_YAW;
            livingEntity.m_146926_(PITCH);
            livingEntity.f_19860_ = PITCH;

            Quaternionf orientation = new Quaternionf().rotateZ((float) Math.PI);
            // CAMERA_TILT is given in degrees and converted to radians, so 5 degrees becomes about
            // 0.087.
            orientation.mul(new Quaternionf().rotateX(CAMERA_TILT * (float) (Math.PI / 180.0)));

            g.m_280168_().m_85836_();
            // Centred horizontally, with the baseline placed so the leftover height is split
            // evenly; e.g. h = 16 and a drawn height of 10 put the baseline at y + 13.
            g.m_280168_().m_252880_(x + w / 2.0F, y + h - (h - drawnHeight) / 2.0F, 50.0F);
            g.m_280168_().m_252931_(new Matrix4f().scaling(scale, scale, -scale));
            g.m_280168_().m_252781_(orientation);
            EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
            // The dispatcher's camera is set to the inverse of the model rotation, which for a
            // unit quaternion is its conjugate.
            dispatcher.m_252923_(new Quaternionf(orientation).conjugate());
            // The dispatcher flag turned off here is turned back on in the finally block below.
            dispatcher.m_114468_(false);
            MultiBufferSource.BufferSource buffers = g.m_280091_();
            Lighting.m_166384_();
            try {
                RenderSystem.runAsFancy(() -> dispatcher.m_114384_(livingEntity, 0.0, 0.0, 0.0, 0.0F, 1.0F,
                        g.m_280168_(), buffers, 15728880));
                buffers.m_109911_();
            } finally {
                // Restored even when the renderer throws, before the fallback is drawn.
                dispatcher.m_114468_(true);
                Lighting.m_84931_();
                g.m_280168_().m_85849_();
            }
        } catch (Exception e) {
            FAILED.add(type);
            CACHE.remove(type);
            fallback.draw(g, x, y, w, h);
        }
    }

    @Override
    public boolean isEmpty() {
        // Always draws something: the entity or, failing that, the fallback.
        return false;
    }

    @Nullable
    private static LivingEntity resolve(EntityType<?> type) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return null;
        // A new level clears both the cache and the failure set, so instances from the previous
        // level are never reused and failed types get another attempt.
        if (level != cachedLevel) {
            cachedLevel = level;
            CACHE.clear();
            FAILED.clear();
        }
        LivingEntity entity = CACHE.get(type);
        if (entity != null) return entity;
        if (FAILED.contains(type) || CACHE.size() >= MAX_CACHED) return null;
        try {
            Entity created = type.m_20615_(level);
            if (created instanceof LivingEntity living) {
                CACHE.put(type, living);
                return living;
            }
        } catch (Exception ignored) {
            // remembered as unresolvable below
        }
        // Reached when creation throws or the created entity is not living, so the type is not
        // tried again for this level.
        FAILED.add(type);
        return null;
    }
}
