// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: a texture's
// rectangle in an atlas, as UVs from 0 to 1.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(float u0, float u1, float v0, float v1) {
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
}
