// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors: the tint of tinted blocks
// (grass and leaves, at plains colours), -1 for an untinted block.
package net.minecraft.client.color.block;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, Integer> tints = Map.of(
            Blocks.GRASS_BLOCK, 0x91BD59,
            Blocks.OAK_LEAVES, 0x77AB2F);

    public int m_92577_(BlockState state, @Nullable Level level, @Nullable BlockPos pos, int tintIndex) {
        return this.tints.getOrDefault(state.getBlock(), -1);
    }
}
