// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's world, a
// plain Level of block states.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
