// Stand-in for Minecraft's TooltipFlag: normal or advanced item tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** isAdvanced */
    boolean m_7050_();

    enum Default implements TooltipFlag {
        NORMAL(false), ADVANCED(true);
        /** NORMAL */
        public static final Default f_256752_ = NORMAL;
        /** ADVANCED */
        public static final Default f_256730_ = ADVANCED;
        private final boolean advanced;
        Default(boolean advanced) { this.advanced = advanced; }
        @Override public boolean m_7050_() { return advanced; }
    }
}
