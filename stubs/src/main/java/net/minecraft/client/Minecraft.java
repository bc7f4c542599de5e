// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton (m_91087_) with
// its textures, block colours, block renderer, and the level and particle engine the client host
// sets up.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final TextureManager textureManager = new TextureManager();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer =
            new BlockRenderDispatcher(this.textureManager.getAtlas(TextureAtlas.f_118259_));
    public ClientLevel level;
    public ParticleEngine particleEngine;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public BlockColors m_91298_() {
        return this.blockColors;
    }

    public BlockRenderDispatcher m_91289_() {
        return this.blockRenderer;
    }
}
