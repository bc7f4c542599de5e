/*
 * Checks the two custom particle render types in the host: the block-fragment type's vertex
 * format, the shader and textures it binds, and the bytes a glass shard writes; then the
 * translucent type's depth mask around its draw. The first test spawns one shard and lets it live
 * until it is removed. It then reads the last quad from the tesselator's drawn data, using the
 * format's element offsets to find each attribute of each of the four vertices.
 */
package com.tacz.immersive_ballistic.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the render types set up and what the block-fragment particles write into their vertices. */
class BlockFragmentRenderTest {
    @Test
    void blockFragmentQuadFillsEveryElementOfTheFormat(@TempDir Path dir) throws Exception {
        // lifetime() also asserts that the shard was removed and drew four vertices on every tick,
        // so the drawn data holds its final quad.
        ParticleRun.spawn(dir, "/particle immersive_ballistic:glass_shard minecraft:glass 1 0.5 70 0.5 0 0 0").lifetime();
        // The shard's last frame, as drawn by the render type's end.
        VertexFormat format = BlockFragmentRenderType.FORMAT;
        assertEquals(List.of("Position", "UV0", "UV3", "Color", "UV2", "Normal", "Padding"), format.getElementAttributeNames());
        ByteBuffer data = Tesselator.getInstance().drawnData();
        // Four vertices of the full format: one quad and nothing more.
        assertEquals(4 * format.getVertexSize(), data.remaining());
        assertSame(BlockFragmentRenderType.getShader(), RenderSystem.getShader());
        assertEquals(TextureAtlas.f_118259_, RenderSystem.getShaderTexture(0));
        assertEquals(TextureAtlas.f_118260_, RenderSystem.getShaderTexture(3));

        Minecraft minecraft = Minecraft.m_91087_();
        // The sprite this lookup returns for glass gives the bounds that each vertex's UV0 pair
        // must fall within.
        TextureAtlasSprite block = minecraft.m_91289_().m_110910_(Blocks.GLASS.m_49966_()).m_6160_();
        TextureAtlasSprite sprite = minecraft.particleEngine
                .getSpriteSet(new ResourceLocation("immersive_ballistic", "glass_shard")).get(0, 1);
        // Corners in the order the particle writes them, as (U, V) of its sprite.
        float[][] corners = {
                {sprite.m_118410_(), sprite.m_118412_()}, {sprite.m_118410_(), sprite.m_118411_()},
                {sprite.m_118409_(), sprite.m_118411_()}, {sprite.m_118409_(), sprite.m_118412_()}};
        // Vertex i starts at i times the vertex size, and getOffset(k) is the byte offset of
        // element k in the names list above: 1 is UV0, 2 UV3, 3 Color and 5 Normal.
        for (int i = 0; i < 4; i++) {
            int at = i * format.getVertexSize();
            float u0 = data.getFloat(at + format.getOffset(1));
            float v0 = data.getFloat(at + format.getOffset(1) + 4);
            // UV0 only needs to lie inside the block sprite's U and V range, not on a given
            // corner.
            assertTrue(u0 >= block.m_118409_() && u0 <= block.m_118410_() && v0 >= block.m_118411_() && v0 <= block.m_118412_());
            // UV3 must carry the particle sprite's corner exactly, in the write order listed
            // above.
            assertEquals(corners[i][0], data.getFloat(at + format.getOffset(2)));
            assertEquals(corners[i][1], data.getFloat(at + format.getOffset(2) + 4));
            // Colour bytes: white, and the alpha of the last tick, which is 0; then the normal, straight up.
            assertEquals(List.of(-1, -1, -1, 0), bytes(data, at + format.getOffset(3), 4));
            assertEquals(List.of(0, 127, 0), bytes(data, at + format.getOffset(5), 3));
        }
    }

    /**
     * Reads single bytes at absolute positions, so the buffer's position is left unchanged; get
     * returns signed bytes, so a byte of 255 shows as -1.
     */
    private static List<Integer> bytes(ByteBuffer data, int at, int count) {
        return java.util.stream.IntStream.range(at, at + count).mapToObj(i -> (int) data.get(i)).toList();
    }

    /**
     * Calls the begin and end methods directly on the shared tesselator, so the checks see the
     * state each one leaves behind.
     */
    @Test
    void translucentTypeDrawsTheParticleSheetWithDepthWritesOffUntilItsEnd() {
        Tesselator tesselator = Tesselator.getInstance();
        TranslucentParticleRenderType.INSTANCE.m_6505_(tesselator.getBuilder(), Minecraft.m_91087_().getTextureManager());
        assertFalse(RenderSystem.isDepthMask());
        assertTrue(RenderSystem.isBlend());
        assertEquals(TextureAtlas.f_118260_, RenderSystem.getShaderTexture(0));
        // The particle sheet's format: position, UV0, colour, lightmap.
        tesselator.getBuilder().m_5483_(0, 0, 0).m_7421_(0, 0).m_85950_(1, 1, 1, 1).m_85969_(0).m_5752_();
        TranslucentParticleRenderType.INSTANCE.m_6294_(tesselator);
        assertTrue(RenderSystem.isDepthMask());
        assertEquals(1, tesselator.drawnVertices());
    }
}
