/*
 * Heavy gray gun-smoke puff. The constructor randomises life, size, gray level, alpha and roll,
 * then takes the given velocity with no gravity. Each m_5989_ computes progress t =
 * f_107224_/f_107225_ and sets size and alpha from it before moving and damping. Size eases out to
 * a peak over the first 30% and then grows slowly, while alpha holds for 25% and then falls
 * quadratically to zero.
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
public class GunSmokeHeavyParticle extends TextureSheetParticle {
    private final float startSize;
    private final float peakSize;
    private final float peakAlpha;

    protected GunSmokeHeavyParticle(ClientLevel level, double x, double y, double z,
                                     double xd, double yd, double zd,
                                     float sizeScale, SpriteSet sprites) {
        super(level, x, y, z);
        this.m_108335_(sprites);

        this.f_107225_ = 22 + this.f_107223_.m_188503_(13); // 22-34 ticks

        // base is 0.4 to 0.55, and the peak adds 0.4 before scaling; base 0.5 with scale 2 grows
        // from 1.0 to 1.8.
        float base = 0.4f + this.f_107223_.m_188501_() * 0.15f;
        this.startSize = base * sizeScale;
        this.peakSize = (base + 0.4f) * sizeScale;
        this.f_107663_ = startSize;

        float gray = 0.4f + this.f_107223_.m_188501_() * 0.1f;
        this.f_107227_ = gray;
        this.f_107228_ = gray;
        this.f_107229_ = gray;

        this.peakAlpha = 0.35f + this.f_107223_.m_188501_() * 0.2f;
        this.f_107230_ = peakAlpha;

        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        // With no gravity, the only rise comes from the small upward push in m_5989_; the roll set
        // below never changes, so the puff does not spin.
        this.f_107226_ = 0.0f;
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;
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

        // Computed after the increment, so t reaches exactly 1 on the last moving tick.
        float t = (float) this.f_107224_ / this.f_107225_;

        if (t < 0.3f) {
            float eased = t / 0.3f;
            // Ease-out: a linear 0.5 becomes 0.75, so the puff grows fastest at first.
            eased = 1.0f - (1.0f - eased) * (1.0f - eased);
            this.f_107663_ = Mth.m_14179_(eased, startSize, peakSize);
        } else {
            // After the peak, size grows linearly and reaches 1.14 times peakSize at t = 1.
            this.f_107663_ = peakSize * (1.0f + (t - 0.3f) * 0.2f);
        }

        if (t < 0.25f) {
            this.f_107230_ = peakAlpha;
        } else {
            float fadeT = (t - 0.25f) / 0.75f;
            // Quadratic fade: at t 0.625 fadeT is 0.5, so alpha is 75% of peak, and it reaches 0
            // at t = 1.
            this.f_107230_ = peakAlpha * (1.0f - fadeT * fadeT);
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Horizontal speed loses 10% per tick and vertical 8%, then 0.0005 is added upward so the
        // smoke keeps rising once the initial push fades.
        this.f_107215_ *= 0.90;
        this.f_107216_ *= 0.92;
        this.f_107217_ *= 0.90;
        this.f_107216_ += 0.0005;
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
            return new GunSmokeHeavyParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), sprites);
        }
    }
}
