// Stand-in for Forge's net.minecraftforge.common.MinecraftForge: the game event bus. Not final, so the host runner
// starts each run with a fresh bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static IEventBus EVENT_BUS = new EventBus();
}
