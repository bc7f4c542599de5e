// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: a world seen as blocks; here only the type
// BlockState.m_284242_ takes (Level implements it).
package net.minecraft.world.level;

public interface BlockGetter {
}
