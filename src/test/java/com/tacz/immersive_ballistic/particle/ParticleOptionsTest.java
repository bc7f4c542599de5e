/*
 * Builds two stand-alone particle types around the option deserializers and codecs. Each option is
 * read from command text, written to a byte buffer and read back, and encoded and decoded with the
 * codec. The helpers pass the text to the deserializer just as /particle does after the type id,
 * so each text starts with a space before its arguments. The last test also sends one bad number
 * through /particle in the host, to check that the parse failure reaches the command output.
 */
package com.tacz.immersive_ballistic.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.tacz.immersive_ballistic.particle.options.BlockSizeParticleOption;
import com.tacz.immersive_ballistic.particle.options.SizeParticleOption;

import java.nio.file.Path;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's particle options: command text, the network form and the codec, each read back. */
class ParticleOptionsTest {
    /**
     * The codec is built from this type, so an option decoded by it names this type, which
     * assertOption checks.
     */
    private static final ParticleType<BlockSizeParticleOption> BLOCK_SIZE =
            new ParticleType<>(false, BlockSizeParticleOption.DESERIALIZER) {
                @Override
                public Codec<BlockSizeParticleOption> m_7652_() {
                    return BlockSizeParticleOption.codec(this);
                }
            };
    private static final ParticleType<SizeParticleOption> SIZE =
            new ParticleType<>(false, SizeParticleOption.DESERIALIZER) {
                @Override
                public Codec<SizeParticleOption> m_7652_() {
                    return SizeParticleOption.codec(this);
                }
            };

    /**
     * Parses the text as the deserializer receives it after the type id; bad text throws
     * CommandSyntaxException.
     */
    private static BlockSizeParticleOption blockSize(String text) throws CommandSyntaxException {
        return BLOCK_SIZE.getDeserializer().m_5739_(BLOCK_SIZE, new StringReader(text));
    }

    private static SizeParticleOption size(String text) throws CommandSyntaxException {
        return SIZE.getDeserializer().m_5739_(SIZE, new StringReader(text));
    }

    /**
     * Checks the block of the option's state, its size, and that it names BLOCK_SIZE as its type.
     */
    private static void assertOption(Block block, float size, BlockSizeParticleOption option) {
        assertSame(block, option.getState().getBlock());
        assertEquals(size, option.getSize());
        assertSame(BLOCK_SIZE, option.m_6012_());
    }

    @Test
    void blockSizeOptionReadsEveryTextFormAndSurvivesNetworkAndCodec() throws Exception {
        // Both arguments are optional: empty text gives Blocks.f_50016_ and size 1.0, and a number
        // on its own keeps that block.
        assertOption(Blocks.f_50016_, 1.0F, blockSize(""));
        assertOption(Blocks.f_50016_, 2.5F, blockSize(" 2.5"));
        // A leading dot still reads as a float, 0.5.
        assertOption(Blocks.f_50016_, 0.5F, blockSize(" .5"));
        assertOption(Blocks.STONE, 1.0F, blockSize(" minecraft:stone"));
        // A trailing space after the block id still leaves the default size, 1.0.
        assertOption(Blocks.STONE, 1.0F, blockSize(" minecraft:stone "));
        BlockSizeParticleOption stone = blockSize(" minecraft:stone 0.75");
        assertOption(Blocks.STONE, 0.75F, stone);
        // The text it writes reads back the same.
        assertEquals("minecraft:stone 0.75", stone.m_5942_());
        // The written text, after the same leading space, must parse back to the same block and
        // size.
        assertOption(Blocks.STONE, 0.75F, blockSize(" " + stone.m_5942_()));

        FriendlyByteBuf buf = new FriendlyByteBuf();
        // The option is written and then read back; the empty buffer afterwards shows that the
        // reader consumed exactly what was written.
        blockSize(" minecraft:oak_log 1.5").m_7711_(buf);
        assertOption(Blocks.OAK_LOG, 1.5F, BlockSizeParticleOption.DESERIALIZER.m_6507_(BLOCK_SIZE, buf));
        assertEquals(0, buf.readableBytes());

        Codec<BlockSizeParticleOption> codec = BLOCK_SIZE.m_7652_();
        // The encoded form shows the codec's shape: the state under block_state with only its
        // Name, and the size as a plain number.
        assertEquals("{\"block_state\":{\"Name\":\"minecraft:stone\"},\"size\":0.75}", codec.encode(stone).toString());
        assertOption(Blocks.STONE, 0.75F, codec.decode(codec.encode(stone)));
    }

    @Test
    void sizeOptionReadsItsNumberAndSurvivesNetworkAndCodec() throws Exception {
        // With no text, the size falls back to 1.0.
        assertEquals(1.0F, size("").getSize());
        SizeParticleOption option = size(" 2.25");
        assertEquals(2.25F, option.getSize());
        assertEquals(2.25F, size(" " + option.m_5942_()).getSize());

        FriendlyByteBuf buf = new FriendlyByteBuf();
        option.m_7711_(buf);
        SizeParticleOption received = SizeParticleOption.DESERIALIZER.m_6507_(SIZE, buf);
        assertEquals(2.25F, received.getSize());
        assertSame(SIZE, received.m_6012_());

        Codec<SizeParticleOption> codec = SIZE.m_7652_();
        assertEquals("{\"size\":2.25}", codec.encode(option).toString());
        assertEquals(2.25F, codec.decode(codec.encode(option)).getSize());
    }

    @Test
    void textThatIsNoNumberIsASyntaxError(@TempDir Path dir) throws Exception {
        // Letters where a float belongs, a space with nothing after it, a lone minus sign, and a
        // word after a valid block id each throw.
        assertThrows(CommandSyntaxException.class, () -> size(" x"));
        assertThrows(CommandSyntaxException.class, () -> size(" "));
        assertThrows(CommandSyntaxException.class, () -> blockSize(" -"));
        assertThrows(CommandSyntaxException.class, () -> blockSize(" minecraft:stone big"));
        // Through /particle, the syntax error is the command's failure and no particle is made.
        String failure = ParticleRun.output(dir, "/particle immersive_ballistic:muzzle_smoke big 0 65 0 0 0 0").get(0);
        // The runner prints the command's failure as one line starting with [FAIL], followed by
        // the parser's message.
        assertTrue(failure.startsWith("[FAIL] Expected float"), failure);
    }
}
