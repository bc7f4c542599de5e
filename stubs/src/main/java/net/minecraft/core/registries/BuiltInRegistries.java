// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the block and particle type
// registries. Reading the block registry first registers the vanilla stand-in blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>();
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>();

    static {
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
