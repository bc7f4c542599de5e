// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: a particle type with the deserializer
// of its options and (m_7652_) their codec.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public abstract class ParticleType<T extends ParticleOptions> {
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.deserializer = deserializer;
    }

    public ParticleOptions.Deserializer<T> getDeserializer() {
        return deserializer;
    }

    public abstract Codec<T> m_7652_();
}
