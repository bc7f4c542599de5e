package com.tacz.immersive_ballistic.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The game's translucent particle sheet with depth writes turned off, so overlapping translucent
 * quads do not hide each other.
 */
@OnlyIn(Dist.CLIENT)
public class TranslucentParticleRenderType {
    public static final ParticleRenderType INSTANCE = new ParticleRenderType() {

        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            // Depth writes are turned off after the sheet has set its own state, and turned back
            // on in m_6294_ after its draw; both methods must stay paired.
            ParticleRenderType.f_107431_.m_6505_(builder, textureManager);
            RenderSystem.depthMask(false);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            ParticleRenderType.f_107431_.m_6294_(tesselator);
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "IMMERSIVE_BALLISTIC_TRANSLUCENT";
        }
    };
}
