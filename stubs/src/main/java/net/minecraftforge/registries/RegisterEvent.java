// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: posted by the host runner on the mod bus; each
// DeferredRegister then fills its registry.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
