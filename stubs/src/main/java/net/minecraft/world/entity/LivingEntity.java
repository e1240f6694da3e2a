// Stand-in for Minecraft's LivingEntity: an entity with body and head rotation.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO */
    public float f_20886_;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }
}
