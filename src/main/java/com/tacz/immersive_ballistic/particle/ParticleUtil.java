package com.tacz.immersive_ballistic.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Particle utility class for stable positioning
 */
public class ParticleUtil {
    
    /**
     * Offset pushed past the chosen face, so the new point falls inside the neighbouring block
     * rather than on the boundary.
     */
    private static final double EPSILON = 0.06;
    
    /**
     * Prevents particle spawning inside solid blocks
     * Pushes position out through the nearest face, favouring faces the velocity points into
     * 
     * @param level ClientLevel
     * @param x Current X position
     * @param y Current Y position
     * @param z Current Z position
     * @param vx Velocity X
     * @param vy Velocity Y
     * @param vz Velocity Z
     * @return Adjusted position as [x, y, z]
     */
    public static double[] escapeBlock(ClientLevel level, double x, double y, double z, 
                                       double vx, double vy, double vz) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState state = level.m_8055_(pos);
        
        // Early return if not solid
        if (!state.m_60815_()) {
            return new double[]{x, y, z};
        }
        
        // Calculate distances to each face
        double lx = x - pos.m_123341_();
        double ly = y - pos.m_123342_();
        double lz = z - pos.m_123343_();
        // Distances to the faces in index order 0..5, matching the cases at the end: -X, +X, -Y,
        // +Y, -Z, +Z.
        double[] dist = new double[]{lx, 1-lx, ly, 1-ly, lz, 1-lz};
        
        // Normalize velocity for dot product
        double len = Math.sqrt(vx*vx + vy*vy + vz*vz);
        // Below this speed the velocity is ignored and the nearest face wins.
        boolean hasVel = len > 0.001;
        
        // Find best face (distance weighted by velocity direction)
        double bestScore = Double.MAX_VALUE;
        int bestFace = 0;
        
        for (int i = 0; i < 6; i++) {
            double score = dist[i];
            
            if (hasVel) {
                // Dot product: -1 = moving INTO surface, +1 = moving AWAY
                double ndot = switch(i) {
                    case 0 -> -vx/len;  // West (-X)
                    case 1 -> vx/len;   // East (+X)
                    case 2 -> -vy/len;  // Down (-Y)
                    case 3 -> vy/len;   // Up (+Y)
                    case 4 -> -vz/len;  // North (-Z)
                    case 5 -> vz/len;   // South (+Z)
                    default -> 0;
                };
                
                // Prefer faces we're moving INTO
                // Penalize faces parallel or moving away from
                score *= (ndot < 0) ? 0.3 : 1.5;
            }
            
            // Strict less-than keeps the lowest index on ties.
            if (score < bestScore) {
                bestScore = score;
                bestFace = i;
            }
        }
        
        // Apply selected face offset
        double newX = x, newY = y, newZ = z;
        
        switch(bestFace) {
            case 0 -> newX = pos.m_123341_() - EPSILON;
            case 1 -> newX = pos.m_123341_() + 1 + EPSILON;
            case 2 -> newY = pos.m_123342_() - EPSILON;
            case 3 -> newY = pos.m_123342_() + 1 + EPSILON;
            case 4 -> newZ = pos.m_123343_() - EPSILON;
            case 5 -> newZ = pos.m_123343_() + 1 + EPSILON;
        }
        
        // Safety check: ensure new position is not solid
        BlockPos newBlockPos = BlockPos.m_274561_(newX, newY, newZ);
        // Only one face is tried; if its neighbour is also solid, the input position is returned
        // unchanged.
        if (level.m_8055_(newBlockPos).m_60815_()) {
            // If new position is still solid, return original
            return new double[]{x, y, z};
        }
        
        return new double[]{newX, newY, newZ};
    }
}
