/*
 * Short muzzle-smoke flipbook. The sprite frame is reselected each tick from life progress, while
 * size and alpha follow piecewise curves and the roll spins slowly. The constructor stores the
 * sprite set, starts the particle small and fully transparent, and picks an initial sprite.
 * m_5989_ computes progress t, selects the frame by briefly replacing f_107224_ and f_107225_,
 * applies the size and alpha curves, then moves, damps and rolls.
 */
package com.tacz.immersive_ballistic.particle.gunsmoke;

import com.tacz.immersive_ballistic.particle.options.SizeParticleOption;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MuzzleSmokeParticle extends TextureSheetParticle {
    /**
     * Progress is mapped onto frame indices 0 to 15.
     */
    private static final int TOTAL_FRAMES = 16;

    /**
     * Kept because the sprite is reselected every tick, unlike the other smoke particles, which
     * set one sprite in the constructor.
     */
    private final SpriteSet sprites;
    private final float baseSize;
    private final float peakAlpha;
    private final float spinSpeed;

    protected MuzzleSmokeParticle(ClientLevel level, double x, double y, double z,
                                   double xd, double yd, double zd,
                                   float sizeScale, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;

        this.f_107225_ = 10 + this.f_107223_.m_188503_(3); // 10-12 ticks

        this.baseSize = (0.9f + this.f_107223_.m_188501_() * 0.25f) * sizeScale;
        // Starts at 30% of baseSize with alpha 0, so the puff shows nothing until the first tick
        // raises alpha.
        this.f_107663_ = baseSize * 0.3f;

        float gray = 0.6f + this.f_107223_.m_188501_() * 0.1f;
        this.f_107227_ = gray;
        this.f_107228_ = gray;
        this.f_107229_ = gray;

        this.peakAlpha = 0.70f + this.f_107223_.m_188501_() * 0.20f;
        this.f_107230_ = 0.0f;

        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        this.f_107226_ = 0.0f;
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;
        // Roll added per tick, in [-0.0125, 0.0125) radians.
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.025f;

        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        float t = (float) this.f_107224_ / this.f_107225_;

        // Temporarily swap age/lifetime so the sprite frame follows life progress
        int frameIdx = Mth.m_14045_((int)(t * TOTAL_FRAMES), 0, TOTAL_FRAMES - 1);
        int savedAge = this.f_107224_;
        int savedLifetime = this.f_107225_;
        // At t 0.5 the frame is 8, so m_108339_ sees 8 out of 15. The clamp turns t = 1 on the
        // last tick from 16 into 15, and the real values are restored straight after so the life
        // test and t are unaffected.
        this.f_107224_ = frameIdx;
        this.f_107225_ = TOTAL_FRAMES - 1;
        this.m_108339_(sprites);
        this.f_107224_ = savedAge;
        this.f_107225_ = savedLifetime;

        // Size eases out from 30% to 100% of baseSize by t 0.15, grows linearly to 125% by t 0.6,
        // then holds.
        if (t < 0.15f) {
            float u = t / 0.15f;
            u = 1.0f - (1.0f - u) * (1.0f - u);
            this.f_107663_ = Mth.m_14179_(u, baseSize * 0.3f, baseSize);
        } else if (t < 0.60f) {
            float u = (t - 0.15f) / 0.45f;
            this.f_107663_ = Mth.m_14179_(u, baseSize, baseSize * 1.25f);
        } else {
            this.f_107663_ = baseSize * 1.25f;
        }

        // Alpha rises linearly over the first 8% (t 0.04 gives half of peak), holds until 30%,
        // drops linearly to 60% of peak by 65%, then falls quadratically to 0 at t = 1.
        if (t < 0.08f) {
            this.f_107230_ = peakAlpha * (t / 0.08f);
        } else if (t < 0.30f) {
            this.f_107230_ = peakAlpha;
        } else if (t < 0.65f) {
            float u = (t - 0.30f) / 0.35f;
            this.f_107230_ = peakAlpha * (1.0f - u * 0.4f);
        } else {
            float u = (t - 0.65f) / 0.35f;
            this.f_107230_ = peakAlpha * 0.6f * (1.0f - u * u);
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        this.f_107215_ *= 0.90;
        this.f_107216_ *= 0.92;
        this.f_107217_ *= 0.90;
        this.f_107216_ += 0.0003;

        // The previous roll is saved before adding spin so rendering can interpolate between
        // ticks.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += spinSpeed;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SizeParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SizeParticleOption options, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd) {
            return new MuzzleSmokeParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), sprites);
        }
    }
}
