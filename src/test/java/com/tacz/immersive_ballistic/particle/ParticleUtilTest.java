package com.tacz.immersive_ballistic.particle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** ParticleUtil.escapeBlock with a stone block at 0 63 0 and glass, which does not occlude, at 0 65 0. */
class ParticleUtilTest {
    private final ClientLevel level = new ClientLevel();

    ParticleUtilTest() {
        this.level.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.m_49966_());
        this.level.setBlock(new BlockPos(0, 65, 0), Blocks.GLASS.m_49966_());
    }

    private void assertEscape(double[] expected, double x, double y, double z, double vx, double vy, double vz) {
        assertArrayEquals(expected, ParticleUtil.escapeBlock(this.level, x, y, z, vx, vy, vz), 1e-9);
    }

    @Test
    void aPointInSolidBlockLeavesThroughTheNearestFaceOrTheOneItMovesInto() {
        // No velocity: the nearest face, 0.06 past it.
        assertEscape(new double[]{0.5, 64.06, 0.5}, 0.5, 63.9, 0.5, 0, 0, 0);
        assertEscape(new double[]{1.06, 63.5, 0.4}, 0.8, 63.5, 0.4, 0, 0, 0);
        assertEscape(new double[]{1.06, 63.5, 0.4}, 0.8, 63.5, 0.4, 0.0005, 0, 0);
        // Moving +x it came in through the west face: 0.7 x 0.3 beats the east face's 0.3 x 1.5.
        assertEscape(new double[]{-0.06, 63.5, 0.5}, 0.7, 63.5, 0.5, 1, 0, 0);
        // Falling, it goes back out of the top even from near the bottom: 0.7 x 0.3 against 0.3 x 1.5.
        assertEscape(new double[]{0.5, 64.06, 0.5}, 0.5, 63.3, 0.5, 0, -0.5, 0);
    }

    @Test
    void aPointOutsideASolidBlockOrWithASolidNeighbourStays() {
        assertEscape(new double[]{0.5, 64.5, 0.5}, 0.5, 64.5, 0.5, 0, -1, 0);
        assertEscape(new double[]{0.5, 65.9, 0.5}, 0.5, 65.9, 0.5, 0, 0, 0);
        this.level.setBlock(new BlockPos(0, 64, 0), Blocks.STONE.m_49966_());
        assertEscape(new double[]{0.5, 63.9, 0.5}, 0.5, 63.9, 0.5, 0, 0, 0);
    }
}
