/*
 * Defines the client-only particle render type for block fragments: a custom vertex layout, a
 * swappable shader slot, and begin and end hooks around each batch. The begin hook turns off depth
 * writes, binds textures to slots 0 and 3, enables default blending and opens a quad buffer in
 * FORMAT. The end hook draws the batch and then turns depth writes back on.
 */
package com.tacz.immersive_ballistic.particle;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import javax.annotation.Nullable;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BlockFragmentRenderType {
    /**
     * An extra two-float UV element at index 3, matching the texture bound to slot 3 in the begin
     * hook.
     */
    private static final VertexFormatElement ELEMENT_UV3 = new VertexFormatElement(3, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2);
    /**
     * Insertion order fixes the vertex layout, so particles using this type must emit attributes
     * in exactly this sequence, and the shader must declare matching inputs.
     */
    public static final VertexFormat FORMAT = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder()
            .put("Position", DefaultVertexFormat.f_85804_)
            .put("UV0", DefaultVertexFormat.f_85806_)
            .put("UV3", ELEMENT_UV3)
            .put("Color", DefaultVertexFormat.f_85805_)
            .put("UV2", DefaultVertexFormat.f_85808_)
            .put("Normal", DefaultVertexFormat.f_85809_)
            .put("Padding", DefaultVertexFormat.f_85810_)
            .build());

    @Nullable
    private static ShaderInstance splinterShader;

    public static ShaderInstance getShader() {
        return BlockFragmentRenderType.splinterShader;
    }

    public static void setShader(ShaderInstance shader) {
        BlockFragmentRenderType.splinterShader = shader;
    }

    public static final ParticleRenderType INSTANCE = new ParticleRenderType() {

        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            RenderSystem.depthMask(false);
            // The getter is read when a batch begins, so a shader installed later through
            // setShader is used; the field stays null until setShader runs.
            RenderSystem.setShader(BlockFragmentRenderType::getShader);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118259_);
            RenderSystem.setShaderTexture(3, TextureAtlas.f_118260_);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            builder.m_166779_(VertexFormat.Mode.QUADS, FORMAT);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            // Depth writes come back on only after the batch is drawn, so the fragments themselves
            // never write depth.
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "IMMERSIVE_BALLISTIC_BLOCK_FRAGMENT";
        }
    };
}
