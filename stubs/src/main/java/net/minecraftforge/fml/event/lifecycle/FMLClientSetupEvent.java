// Stand-in for FML's FMLClientSetupEvent: fired on the mod bus once, on the client, after construction.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
