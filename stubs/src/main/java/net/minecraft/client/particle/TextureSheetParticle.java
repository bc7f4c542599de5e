// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle: a quad particle
// showing one sprite of its sprite set, picked at random or by age.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void m_108335_(SpriteSet sprites) {
        this.sprite = sprites.get(this.f_107223_);
    }

    /**
     * Unlike Minecraft, which leaves the sprite alone once a particle is removed, this stub picks
     * a sprite even after removal.
     */
    public void m_108339_(SpriteSet sprites) {
        this.sprite = sprites.get(this.f_107224_, this.f_107225_);
    }

    public TextureAtlasSprite getSprite() {
        return this.sprite;
    }

    @Override
    protected float m_5970_() {
        return this.sprite.m_118409_();
    }

    @Override
    protected float m_5952_() {
        return this.sprite.m_118410_();
    }

    @Override
    protected float m_5951_() {
        return this.sprite.m_118411_();
    }

    @Override
    protected float m_5950_() {
        return this.sprite.m_118412_();
    }
}
