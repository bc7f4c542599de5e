/*
 * Lighter, thinner gun-smoke puff built like the heavy one: random life, size, gray, alpha and
 * roll, and the given velocity with no gravity. Each m_5989_ derives progress t from f_107224_
 * over f_107225_ and grows the size linearly from startSize to endSize. Alpha holds for the first
 * 20% of life, then falls quadratically to zero before the particle moves and damps.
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
public class GunSmokeParticle extends TextureSheetParticle {
    private final float startSize;
    private final float endSize;
    private final float peakAlpha;

    protected GunSmokeParticle(ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd,
                                float sizeScale, SpriteSet sprites) {
        super(level, x, y, z);
        this.m_108335_(sprites);

        this.f_107225_ = 18 + this.f_107223_.m_188503_(12); // 18-29 ticks

        // base is 0.2 to 0.3, and the end adds 0.18; base 0.25 at scale 1 grows from 0.25 to 0.43.
        float base = 0.2f + this.f_107223_.m_188501_() * 0.1f;
        this.startSize = base * sizeScale;
        this.endSize = (base + 0.18f) * sizeScale;
        this.f_107663_ = startSize;

        float gray = 0.48f + this.f_107223_.m_188501_() * 0.1f;
        this.f_107227_ = gray;
        this.f_107228_ = gray;
        this.f_107229_ = gray;

        this.peakAlpha = 0.18f + this.f_107223_.m_188501_() * 0.1f;
        this.f_107230_ = peakAlpha;

        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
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

        float t = (float) this.f_107224_ / this.f_107225_;

        // Linear growth: at t 0.5 the size sits halfway between startSize and endSize.
        this.f_107663_ = Mth.m_14179_(t, startSize, endSize);

        if (t < 0.2f) {
            this.f_107230_ = peakAlpha;
        } else {
            // At t 0.6 fadeT is 0.5, so alpha is 75% of peak; it is 0 at t = 1.
            float fadeT = (t - 0.2f) / 0.8f;
            this.f_107230_ = peakAlpha * (1.0f - fadeT * fadeT);
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Damping is weaker than in the heavy puff (7% horizontal, 5% vertical), and the upward
        // push is smaller at 0.0003.
        this.f_107215_ *= 0.93;
        this.f_107216_ *= 0.95;
        this.f_107217_ *= 0.93;
        this.f_107216_ += 0.0003;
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
            return new GunSmokeParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), sprites);
        }
    }
}
