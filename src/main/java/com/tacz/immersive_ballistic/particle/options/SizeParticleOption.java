/*
 * Particle options that carry only a float size, encoded three ways that must agree. These are a
 * command parser paired with the m_5942_ printer, a network form of one float, and a Codec with
 * one required "size" field. The particle type is supplied by the deserializer or captured by
 * codec(), never stored in an encoding.
 */
package com.tacz.immersive_ballistic.particle.options;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class SizeParticleOption implements ParticleOptions {
    private final ParticleType<SizeParticleOption> type;
    private final float size;

    public static final Deserializer<SizeParticleOption> DESERIALIZER =
        new ParticleOptions.Deserializer<SizeParticleOption> () {
            @Override
            public SizeParticleOption m_5739_(ParticleType<SizeParticleOption> type, StringReader reader) throws CommandSyntaxException {
                // With no following space the size stays 1.0. With one, as in " 0.75", the float
                // after it is read, and a space not followed by a number makes readFloat throw
                // CommandSyntaxException.
                float size = 1.0f;
                if (reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    size = reader.readFloat();
                }
                return new SizeParticleOption(type, size);
            }

            @Override
            public SizeParticleOption m_6507_(ParticleType<SizeParticleOption> type, FriendlyByteBuf buf) {
                // The single float is the whole network payload, mirroring m_7711_.
                return new SizeParticleOption(type, buf.readFloat());
            }
        };

    public SizeParticleOption(ParticleType<SizeParticleOption> type, float size) {
        this.type = type;
        this.size = size;
    }

    public float getSize() {
        return this.size;
    }

    @Override
    public ParticleType<SizeParticleOption> m_6012_() {
        return this.type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(this.size);
    }

    @Override
    public String m_5942_() {
        // Prints only the size, with no leading space before it.
        return String.valueOf(this.size);
    }

    public static Codec<SizeParticleOption> codec(ParticleType<SizeParticleOption> type) {
        // The type argument is needed because the encoded data holds nothing but "size".
        return RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.fieldOf("size").forGetter(SizeParticleOption::getSize)
        ).apply(instance, size -> new SizeParticleOption(type, size)));
    }
}
