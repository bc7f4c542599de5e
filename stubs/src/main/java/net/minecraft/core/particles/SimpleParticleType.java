// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a type without parameters that is
// its own options (nothing in text or on the network; codec {}).
package net.minecraft.core.particles;

import com.google.gson.JsonObject;
import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private static final ParticleOptions.Deserializer<SimpleParticleType> DESERIALIZER = new Deserializer<>() {
        @Override
        public SimpleParticleType m_5739_(ParticleType<SimpleParticleType> type, StringReader reader) {
            return (SimpleParticleType) type;
        }

        @Override
        public SimpleParticleType m_6507_(ParticleType<SimpleParticleType> type, FriendlyByteBuf buf) {
            return (SimpleParticleType) type;
        }
    };

    private final Codec<SimpleParticleType> codec = Codec.of(options -> new JsonObject(), json -> this);

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter, DESERIALIZER);
    }

    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }

    @Override
    public Codec<SimpleParticleType> m_7652_() {
        return codec;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
    }

    @Override
    public String m_5942_() {
        // String.valueOf turns a null key into the text "null", whereas Minecraft calls toString
        // on the key and would throw.
        return String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(this));
    }
}
