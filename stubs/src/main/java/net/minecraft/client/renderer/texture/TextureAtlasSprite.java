// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: a named
// texture and its rectangle in an atlas, as UVs from 0 to 1.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float m_118409_() {
        return this.u0;
    }

    public float m_118410_() {
        return this.u1;
    }

    public float m_118411_() {
        return this.v0;
    }

    public float m_118412_() {
        return this.v1;
    }

    @Override
    public String toString() {
        return this.name.toString();
    }
}
