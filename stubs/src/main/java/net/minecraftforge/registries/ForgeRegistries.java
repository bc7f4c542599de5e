// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: Forge views over the game's built-in registries,
// so both names share one registry as in Forge.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Wraps each built-in game registry in an IForgeRegistry whose register, getValues and getKey
 * calls go straight to that registry.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = over(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = over(BuiltInRegistries.PARTICLE_TYPE);

    private ForgeRegistries() {
    }

    private static <V> IForgeRegistry<V> over(Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public void register(ResourceLocation key, V value) {
                registry.register(key, value);
            }

            @Override
            public Collection<V> getValues() {
                return registry.values();
            }

            @Override
            public ResourceLocation getKey(V value) {
                return registry.getKey(value);
            }
        };
    }
}
