/*
 * Declares the mod's particle types in a Forge DeferredRegister under the immersive_ballistic
 * namespace, each built by its supplier when registration runs. The types fall into four option
 * families: BlockSizeParticleOption, vanilla BlockParticleOption, plain SimpleParticleType and
 * SizeParticleOption. Option-carrying types are anonymous ParticleType subclasses whose codec
 * method returns a codec built from that same instance. All types pass false as their first
 * constructor argument.
 */
package com.tacz.immersive_ballistic.particle;

import com.mojang.serialization.Codec;
import com.tacz.immersive_ballistic.particle.options.BlockSizeParticleOption;
import com.tacz.immersive_ballistic.particle.options.SizeParticleOption;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    /**
     * Nothing below exists until PARTICLE_TYPES is registered on the mod event bus; calling get()
     * on any RegistryObject before registration completes throws.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "immersive_ballistic");

    /**
     * The full id is immersive_ballistic:impact_dust, the namespace from PARTICLE_TYPES plus this
     * path.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> IMPACT_DUST =
            PARTICLE_TYPES.register("impact_dust",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        // The codec needs the concrete instance, which is not available while the
                        // constructor arguments are evaluated, so it is supplied through this
                        // override.
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            // The codec is built from this instance, so each type sharing
                            // BlockSizeParticleOption gets its own codec.
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * Belongs to the same option family as impact_dust and differs only in its registry path, so a
     * new variant is made by copying one block and giving it a new path.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> IMPACT_SAND =
            PARTICLE_TYPES.register("impact_sand",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * The shared BlockSizeParticleOption.DESERIALIZER is used when options are parsed from command
     * strings or network packets.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> IMPACT_DIRT =
            PARTICLE_TYPES.register("impact_dirt",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * The type, not the option class, tells these entries apart: the same BlockSizeParticleOption
     * values are valid for generic_dust and every other entry using that class.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> GENERIC_DUST =
            PARTICLE_TYPES.register("generic_dust",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * The supplier runs once during registration, so each entry holds a single ParticleType
     * instance shared by all spawns.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> GENERIC_PUFF =
            PARTICLE_TYPES.register("generic_puff",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * The path sits in this namespace, so it does not collide with the vanilla smoke id.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> SMOKE =
            PARTICLE_TYPES.register("smoke",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * The three debris_smoke entries differ only in their path suffix; concrete, dirt and sand
     * stay distinct types even though their options are parsed the same way.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> DEBRIS_SMOKE_CONCRETE =
            PARTICLE_TYPES.register("debris_smoke_concrete",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> DEBRIS_SMOKE_DIRT =
            PARTICLE_TYPES.register("debris_smoke_dirt",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> DEBRIS_SMOKE_SAND =
            PARTICLE_TYPES.register("debris_smoke_sand",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * A SimpleParticleType is its own option object, so metal_spark carries no block state and
     * needs no custom codec override.
     */
    public static final RegistryObject<SimpleParticleType> METAL_SPARK =
            PARTICLE_TYPES.register("metal_spark",
                    () -> new SimpleParticleType(false));

    /**
     * debris reuses the BlockSizeParticleOption codec and deserializer, so its options carry
     * whatever data that class defines.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> DEBRIS =
            PARTICLE_TYPES.register("debris",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * Changing this entry's option class means changing the generic parameter, the deserializer
     * and the codec override together.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> GLASS_SHARD =
            PARTICLE_TYPES.register("glass_shard",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * wood_log and wood_planks are two separate types with identical option handling.
     */
    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> WOOD_LOG =
            PARTICLE_TYPES.register("wood_log",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    public static final RegistryObject<ParticleType<BlockSizeParticleOption>> WOOD_PLANKS =
            PARTICLE_TYPES.register("wood_planks",
                    () -> new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<BlockSizeParticleOption> m_7652_() {
                            return BlockSizeParticleOption.codec(this);
                        }
                    });

    /**
     * leaf uses vanilla BlockParticleOption, which carries a block state, with its f_123624_
     * deserializer and m_123634_(this) codec in place of the BlockSizeParticleOption ones.
     */
    public static final RegistryObject<ParticleType<BlockParticleOption>> LEAF =
            PARTICLE_TYPES.register("leaf",
                    () -> new ParticleType<>(false, BlockParticleOption.f_123624_) {
                        @Override
                        public Codec<BlockParticleOption> m_7652_() {
                            return BlockParticleOption.m_123634_(this);
                        }
                    });

    /**
     * The codec is again built from this instance, so leaf and fabric options do not share one
     * codec.
     */
    public static final RegistryObject<ParticleType<BlockParticleOption>> FABRIC =
            PARTICLE_TYPES.register("fabric",
                    () -> new ParticleType<>(false, BlockParticleOption.f_123624_) {
                        @Override
                        public Codec<BlockParticleOption> m_7652_() {
                            return BlockParticleOption.m_123634_(this);
                        }
                    });

    /**
     * Like metal_spark, this is a plain SimpleParticleType with false as its only argument.
     */
    public static final RegistryObject<SimpleParticleType> EXPLOSION_SMOKE =
            PARTICLE_TYPES.register("explosion_smoke",
                    () -> new SimpleParticleType(false));

    /**
     * muzzle_flash and the next two entries use SizeParticleOption, with its DESERIALIZER and
     * codec(this) in place of the block-based ones.
     */
    public static final RegistryObject<ParticleType<SizeParticleOption>> MUZZLE_FLASH =
            PARTICLE_TYPES.register("muzzle_flash",
                    () -> new ParticleType<>(false, SizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<SizeParticleOption> m_7652_() {
                            return SizeParticleOption.codec(this);
                        }
                    });

    /**
     * This is a separate type from muzzle_flash with the same option class; the path suffix is
     * part of the id.
     */
    public static final RegistryObject<ParticleType<SizeParticleOption>> MUZZLE_FLASH_1 =
            PARTICLE_TYPES.register("muzzle_flash_1",
                    () -> new ParticleType<>(false, SizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<SizeParticleOption> m_7652_() {
                            return SizeParticleOption.codec(this);
                        }
                    });

    public static final RegistryObject<ParticleType<SizeParticleOption>> MUZZLE_SMOKE =
            PARTICLE_TYPES.register("muzzle_smoke",
                    () -> new ParticleType<>(false, SizeParticleOption.DESERIALIZER) {
                        @Override
                        public Codec<SizeParticleOption> m_7652_() {
                            return SizeParticleOption.codec(this);
                        }
                    });
}
