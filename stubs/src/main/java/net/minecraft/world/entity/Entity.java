// Stand-in for Minecraft's Entity: type, level, UUID, position, rotation and bounding box size.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    /** level */
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** setYRot */
    public void m_146922_(float r) { yRot = r; }
    /** setXRot */
    public void m_146926_(float r) { xRot = r; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /** getBbWidth */
    public float m_20205_() { return type.getWidth(); }
    /** getBbHeight */
    public float m_20206_() { return type.getHeight(); }
    public Component getName() { return type.m_20676_(); }
}
