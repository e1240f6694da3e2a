// Stand-in for FML's FMLEnvironment: the physical side, set by the host at start (property host.dist before that).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.valueOf(System.getProperty("host.dist", "CLIENT"));
}
