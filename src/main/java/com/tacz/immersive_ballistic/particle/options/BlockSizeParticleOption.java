/*
 * Particle options that carry a block state and a float size, with three encodings that must
 * agree. The first is a command-string parser paired with the m_5942_ printer. The second is a
 * network form that writes the block state id and then the size, and reads them back in that
 * order. The third is a Codec with required "block_state" and "size" fields. The particle type is
 * never encoded: the deserializer receives it and codec() captures it.
 */
package com.tacz.immersive_ballistic.particle.options;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSizeParticleOption implements ParticleOptions {
    private final ParticleType<BlockSizeParticleOption> type;
    private final BlockState state;
    private final float size;

    public static final Deserializer<BlockSizeParticleOption> DESERIALIZER =
        new ParticleOptions.Deserializer<BlockSizeParticleOption> () {
            @SuppressWarnings("deprecation")
            @Override
            public BlockSizeParticleOption m_5739_(ParticleType<BlockSizeParticleOption> type, StringReader reader) throws CommandSyntaxException {
                // These are the defaults when nothing follows the type: the default state of
                // Blocks.f_50016_ and size 1.0.
                BlockState state = Blocks.f_50016_.m_49966_();
                float size = 1.0f;
                if (reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    if (reader.canRead()) {
                        char next = reader.peek();
                        // A leading number means only a size was given, otherwise a block state comes first
                        if (next == '-' || next == '.' || (next >= '0' && next <= '9')) {
                            // For example, " 2.5" keeps the default state with size 2.5. Any input
                            // starting with a digit, '-' or '.' goes to readFloat, even a block id
                            // that begins with a digit.
                            size = reader.readFloat();
                        } else {
                            BlockStateParser.BlockResult parsed = BlockStateParser.m_234691_(
                                BuiltInRegistries.f_256975_.m_255303_(), reader, false);
                            // Only the state is kept from the block result, and the trailing size
                            // is optional. " minecraft:oak_leaves 0.5" yields that state with size
                            // 0.5, while without the trailing part the size stays 1.0.
                            state = parsed.f_234748_();
                            if (reader.canRead() && reader.peek() == ' ') {
                                reader.skip();
                                if (reader.canRead()) {
                                    size = reader.readFloat();
                                }
                            }
                        }
                    }
                }
                return new BlockSizeParticleOption(type, state, size);
            }

            @SuppressWarnings("deprecation")
            @Override
            public BlockSizeParticleOption m_6507_(ParticleType<BlockSizeParticleOption> type, FriendlyByteBuf buf) {
                // These are read in the order m_7711_ writes them: the block state id, then the
                // float size.
                int blockId = buf.m_130242_();
                float size = buf.readFloat();
                BlockState state = Block.m_49803_(blockId);
                return new BlockSizeParticleOption(type, state, size);
            }
        };

    public BlockSizeParticleOption(ParticleType<BlockSizeParticleOption> type, BlockState state, float size) {
        this.type = type;
        this.state = state;
        this.size = size;
    }

    public BlockState getState() {
        return this.state;
    }

    public float getSize() {
        return this.size;
    }

    public boolean hasBlock() {
        return !this.state.m_60795_();
    }

    @Override
    public ParticleType<BlockSizeParticleOption> m_6012_() {
        return this.type;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        // The write order must match m_6507_: the id from Block.m_49956_ first, then the size.
        buf.m_130130_(Block.m_49956_(this.state));
        buf.writeFloat(this.size);
    }

    @Override
    public String m_5942_() {
        // Produces "<state> <size>", the same order the string deserializer accepts after its
        // leading space.
        String blockStr = BlockStateParser.m_116769_(this.state);
        return blockStr + " " + this.size;
    }

    public static Codec<BlockSizeParticleOption> codec(ParticleType<BlockSizeParticleOption> type) {
        // Both fields use fieldOf, so decoding fails if either is absent; the type comes from the
        // argument, not from the data.
        return RecordCodecBuilder.create(instance -> instance.group(
                BlockState.f_61039_.fieldOf("block_state").forGetter(BlockSizeParticleOption::getState),
                Codec.FLOAT.fieldOf("size").forGetter(BlockSizeParticleOption::getSize)
        ).apply(instance, (state, size) -> new BlockSizeParticleOption(type, state, size)));
    }
}
