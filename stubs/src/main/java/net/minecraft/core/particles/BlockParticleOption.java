// Stand-in for Minecraft's net.minecraft.core.particles.BlockParticleOption: options holding a block state.
// Text " <block state>", network the state id as a varint, codec {"block_state": <state>}.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    public static final ParticleOptions.Deserializer<BlockParticleOption> f_123624_ = new Deserializer<>() {
        @Override
        public BlockParticleOption m_5739_(ParticleType<BlockParticleOption> type, StringReader reader)
                throws CommandSyntaxException {
            reader.expect(' ');
            return new BlockParticleOption(type,
                    BlockStateParser.m_234691_(BuiltInRegistries.f_256975_.m_255303_(), reader, false).f_234748_());
        }

        @Override
        public BlockParticleOption m_6507_(ParticleType<BlockParticleOption> type, FriendlyByteBuf buf) {
            return new BlockParticleOption(type, Block.m_49803_(buf.m_130242_()));
        }
    };

    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    /**
     * Wraps the state in a block_state field here; the game's codec for this option is the block
     * state codec itself, mapped to and from the option, with no wrapping field.
     */
    public static Codec<BlockParticleOption> m_123634_(ParticleType<BlockParticleOption> type) {
        return RecordCodecBuilder.create(instance -> instance.group(
                BlockState.f_61039_.fieldOf("block_state").forGetter(BlockParticleOption::m_123642_)
        ).apply(instance, state -> new BlockParticleOption(type, state)));
    }

    public BlockState m_123642_() {
        return state;
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.m_130130_(Block.m_49956_(state));
    }

    @Override
    public String m_5942_() {
        return BuiltInRegistries.PARTICLE_TYPE.getKey(type) + " " + BlockStateParser.m_116769_(state);
    }
}
