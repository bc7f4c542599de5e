/*
 * Builds a short explosion smoke puff on the client. The constructor picks random phase lengths,
 * sizes, tint, drift and turbulence, then moves the spawn point out of blocks with
 * ParticleUtil.escapeBlock. Each tick then walks the particle through four phases (flash, burst,
 * rise and fade), which set size, f_107230_, color and movement. The same phase limits choose a
 * sprite frame and, in m_6355_, override the light value so the early phases glow. Provider makes
 * one instance per request and passes it the shared SpriteSet.
 */
package com.tacz.immersive_ballistic.particle.explosion;

import com.tacz.immersive_ballistic.particle.ParticleUtil;
import com.tacz.immersive_ballistic.particle.TranslucentParticleRenderType;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ExplosionSmokeParticle extends TextureSheetParticle {

    /**
     * Kept so that each tick can choose a frame again through m_108339_.
     */
    private final SpriteSet sprites;

    /**
     * Frame indices run from 0 to 8, and the tick clamps the chosen frame into that range.
     */
    private final int totalFrames = 9;

    /**
     * Phase lengths in ticks. Their sum becomes f_107225_, so changing one moves every later phase
     * limit and the end of the particle.
     */
    private final int flashTicks;
    private final int burstTicks;
    private final int riseTicks;
    private final int fadeTicks;

    /**
     * Size targets for each phase, all scaled by one shared sizeVar so a puff keeps its
     * proportions: with sizeVar 1.0 it grows to 0.6, then 1.5, then 2.5, then toward 3.2.
     */
    private final float flashSize;
    private final float burstSize;
    private final float peakSize;
    private final float finalSize;

    /**
     * Final smoke tint: the burst and rise phases blend toward it and the fade phase darkens it.
     */
    private final float smokeR;
    private final float smokeG;
    private final float smokeB;

    /**
     * Turbulence for each particle, added to horizontal motion as sine and cosine terms; the phase
     * offset keeps puffs from swaying in step.
     */
    private final float turbFreq;
    private final float turbAmp;
    private final float turbPhase;

    /**
     * Base upward speed; each phase scales it instead of storing it in f_107216_.
     */
    private final float riseSpeed;

    protected ExplosionSmokeParticle(ClientLevel pLevel, double pX, double pY, double pZ,
                                     double pXSpeed, double pYSpeed, double pZSpeed,
                                     SpriteSet pSprites) {
        super(pLevel, pX, pY, pZ);
        this.sprites = pSprites;

        this.flashTicks = 1;
        this.burstTicks = 2;
        this.riseTicks = 3 + this.f_107223_.m_188503_(2);
        this.fadeTicks = 3 + this.f_107223_.m_188503_(3);
        // Example: riseTicks 3 and fadeTicks 3 give 1 + 2 + 3 + 3 = 9.
        this.f_107225_ = this.flashTicks + this.burstTicks + this.riseTicks + this.fadeTicks;

        float sizeVar = 0.8F + this.f_107223_.m_188501_() * 0.4F;
        this.flashSize = 0.6F * sizeVar;
        this.burstSize = 1.5F * sizeVar;
        this.peakSize = 2.5F * sizeVar;
        this.finalSize = 3.2F * sizeVar;
        this.f_107663_ = 0.1F;

        this.f_107227_ = 1.0F;
        this.f_107228_ = 0.95F;
        this.f_107229_ = 0.7F;

        this.smokeR = 0.4F + this.f_107223_.m_188501_() * 0.12F;
        this.smokeG = 0.35F + this.f_107223_.m_188501_() * 0.10F;
        this.smokeB = 0.30F + this.f_107223_.m_188501_() * 0.08F;

        // 弹头速度大小决定水平漂移速度，方向随机
        float speedMag = (float) Math.sqrt(pXSpeed * pXSpeed + pYSpeed * pYSpeed + pZSpeed * pZSpeed);
        // An input speed near zero counts as 1.0; otherwise the magnitude has a floor of 0.3.
        // Speed 0.1 gives 0.3, and speed 2.0 gives 2.0, which makes the burst speed 0.015 * 2.0 *
        // (0.5 to 1.3).
        float effectiveSpeedMag = Math.max(0.3F, speedMag > 0.01F ? speedMag : 1.0F);
        float burstAngle = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        float burstSpeed = 0.015F * effectiveSpeedMag * (0.50F + this.f_107223_.m_188501_() * 0.80F);
        this.f_107215_ = Math.cos(burstAngle) * burstSpeed;
        this.f_107217_ = Math.sin(burstAngle) * burstSpeed;
        this.f_107216_ = 0.0D; // 不在基础速度中给Y分量，改由各阶段独立控制

        this.riseSpeed = 0.04F + this.f_107223_.m_188501_() * 0.03F;

        float scatter = 0.25F;
        // The jitter spreads out puffs spawned together: X and Z move by up to ±0.125, and Y moves
        // only upward, by up to 0.075.
        this.f_107212_ += (this.f_107223_.m_188501_() - 0.5F) * scatter;
        this.f_107213_ += this.f_107223_.m_188501_() * scatter * 0.3F;
        this.f_107214_ += (this.f_107223_.m_188501_() - 0.5F) * scatter;

        this.f_107226_ = 0.0F;

        // f_107230_ starts at zero, and the first tick sets it to 1.0 in the flash phase.
        this.f_107230_ = 0.0F;

        // 每个烟雾粒子有不同的湍流参数，模拟不规则自然扩散
        this.turbFreq = 0.15F + this.f_107223_.m_188501_() * 0.12F;
        this.turbAmp = 0.008F * (0.7F + this.f_107223_.m_188501_() * 0.6F);
        this.turbPhase = this.f_107223_.m_188501_() * (float) (Math.PI * 2);

        this.f_107231_ = 0.0F;
        this.f_107204_ = 0.0F;

        // The spawn point and the incoming velocity go to ParticleUtil.escapeBlock, and the
        // particle moves to the returned point. The previous-position fields are then synced to
        // it, so the first frame does not interpolate from the unadjusted point.
        double[] newPos = ParticleUtil.escapeBlock(pLevel, this.f_107212_, this.f_107213_, this.f_107214_,
                pXSpeed, pYSpeed, pZSpeed);
        this.m_107264_(newPos[0], newPos[1], newPos[2]);
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Chooses a first sprite before any tick runs.
        this.m_108339_(pSprites);
    }

    @Override
    public void m_5989_() {
        // The previous position is saved before any movement, so rendering can interpolate across
        // this tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The post-increment means every phase test below sees the counter already advanced by one
        // this tick, so ages start at 1 and each phase ends one tick after its summed length.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // With flashTicks 1 and burstTicks 2, flashEnd is 2 and burstEnd is 4. Age 1 is the flash,
        // ages 2 and 3 are the burst, the next riseTicks ages are the rise, and the rest is the
        // fade.
        int flashEnd = 1 + this.flashTicks;
        int burstEnd = flashEnd + this.burstTicks;
        int riseEnd = burstEnd + this.riseTicks;

        if (this.f_107224_ < flashEnd) {
            // 闪光期：暖色高亮，尺寸迅速放大
            float t = (float) (this.f_107224_ - 1) / this.flashTicks;
            this.f_107663_ = Mth.m_14179_(t, 0.3F, this.flashSize);
            this.f_107230_ = 1.0F;
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.95F;
            this.f_107229_ = 0.7F;
            // 闪光期沿初始方向以两倍速度移动
            this.m_6257_(this.f_107215_ * 2.0, 0.01F, this.f_107217_ * 2.0);

        } else if (this.f_107224_ < burstEnd) {
            // 爆发期：烟雾从爆炸点向各个方向扩散
            float t = (float) (this.f_107224_ - flashEnd) / this.burstTicks;
            // Ease-out curve: t 0.5 gives 0.75, so the size grows fastest at the start of the
            // phase.
            float eased = 1.0F - (1.0F - t) * (1.0F - t);
            this.f_107663_ = Mth.m_14179_(eased, this.flashSize, this.burstSize);

            this.f_107230_ = 0.95F - t * 0.05F;

            float smokeT = t * t;
            // Nested blend: at smokeT 0 the color stays at the flash values, and at smokeT 1 it
            // lands on smokeR, smokeG and smokeB, with 0.85, 0.55 and 0.25 as the middle values.
            // Squaring t holds the flash color longer.
            this.f_107227_ = Mth.m_14179_(smokeT, 1.0F, Mth.m_14179_(smokeT, 0.85F, this.smokeR));
            this.f_107228_ = Mth.m_14179_(smokeT, 0.95F, Mth.m_14179_(smokeT, 0.55F, this.smokeG));
            this.f_107229_ = Mth.m_14179_(smokeT, 0.7F, Mth.m_14179_(smokeT, 0.25F, this.smokeB));

            // 爆发期：水平扩散 + 开始上升，模拟烟团从爆炸点散开
            float turbX = (float) Math.sin(this.f_107224_ * this.turbFreq + this.turbPhase) * this.turbAmp * 1.5F;
            float turbZ = (float) Math.cos(this.f_107224_ * this.turbFreq * 0.7F + this.turbPhase) * this.turbAmp;
            // Vertical speed ramps from 0 at the start of the burst toward half of riseSpeed. The
            // stored horizontal speed then loses 10% per burst tick, after the move.
            this.m_6257_(this.f_107215_ + turbX, this.riseSpeed * t * 0.5F, this.f_107217_ + turbZ);
            this.f_107215_ *= 0.9F;
            this.f_107217_ *= 0.9F;

        } else if (this.f_107224_ < riseEnd) {
            // 上升期：持续上升，散开减缓
            float t = (float) (this.f_107224_ - burstEnd) / this.riseTicks;
            float eased = 1.0F - (1.0F - t) * (1.0F - t);
            this.f_107663_ = Mth.m_14179_(eased, this.burstSize, this.peakSize);

            this.f_107230_ = 0.90F * (1.0F - t * 0.10F);

            // The blend starts from the current color, not a fixed one, so it carries on from
            // where the burst stopped. The 0.4 factor closes at most 40% of the remaining gap per
            // tick.
            this.f_107227_ = Mth.m_14179_(t * 0.4F, this.f_107227_, this.smokeR);
            this.f_107228_ = Mth.m_14179_(t * 0.4F, this.f_107228_, this.smokeG);
            this.f_107229_ = Mth.m_14179_(t * 0.4F, this.f_107229_, this.smokeB);

            float riseMult = 1.0F - t * 0.5F;
            float turbX = (float) Math.sin(this.f_107224_ * this.turbFreq * 0.6F + this.turbPhase) * this.turbAmp;
            float turbZ = (float) Math.cos(this.f_107224_ * this.turbFreq * 0.4F + this.turbPhase) * this.turbAmp * 0.7F;
            this.m_6257_(this.f_107215_ + turbX, this.riseSpeed * riseMult, this.f_107217_ + turbZ);

            this.f_107215_ *= 0.95F;
            this.f_107217_ *= 0.95F;

        } else {
            // 消散期：上升减缓并逐渐消散
            float t = (float) (this.f_107224_ - riseEnd) / this.fadeTicks;
            // t times 0.3 stays below 0.3 because t never reaches 1, so finalSize is never reached
            // before the particle is removed.
            this.f_107663_ = Mth.m_14179_(t * 0.3F, this.peakSize, this.finalSize);

            // The value falls with the square of t: with fadeTicks 3, t values 0, 1/3 and 2/3 give
            // 0.85, about 0.76 and about 0.47.
            this.f_107230_ = 0.85F * (1.0F - t * t);

            float darken = 1.0F - t * 0.35F;
            this.f_107227_ = this.smokeR * darken;
            this.f_107228_ = this.smokeG * darken;
            this.f_107229_ = this.smokeB * darken;

            float turbX = (float) Math.sin(this.f_107224_ * this.turbFreq * 0.3F + this.turbPhase) * this.turbAmp * 0.4F;
            float turbZ = (float) Math.cos(this.f_107224_ * this.turbFreq * 0.2F + this.turbPhase) * this.turbAmp * 0.3F;
            this.m_6257_(this.f_107215_ + turbX, this.riseSpeed * 0.2F * (1.0F - t), this.f_107217_ + turbZ);

            this.f_107215_ *= 0.97F;
            this.f_107217_ *= 0.97F;
        }

        // 使用不同范围的帧映射：每个阶段有独特的帧序列
        int frame;
        if (this.f_107224_ < flashEnd) {
            frame = 0;
        } else if (this.f_107224_ < burstEnd) {
            float t = (float) (this.f_107224_ - flashEnd) / this.burstTicks;
            // With burstTicks 2 the burst shows frames 1 and 2. With riseTicks 3 the rise shows 3,
            // 4 and 5, and with fadeTicks 3 the fade shows 6, 7 and 8.
            frame = 1 + (int) (t * 2.5F); // 帧1-3
        } else if (this.f_107224_ < riseEnd) {
            float t = (float) (this.f_107224_ - burstEnd) / this.riseTicks;
            frame = 3 + (int) (t * 3.5F); // 帧3-6
        } else {
            float t = (float) (this.f_107224_ - riseEnd) / this.fadeTicks;
            frame = 6 + (int) (t * 3.0F); // 帧6-8
        }

        frame = Mth.m_14045_(frame, 0, totalFrames - 1);
        // 临时替换 age/lifetime，借按年龄选帧的方法选取指定帧
        int savedAge = this.f_107224_;
        int savedLifetime = this.f_107225_;
        // Setting f_107224_ to the frame and f_107225_ to 8 makes m_108339_ choose that frame.
        // Both values are restored right after, so the lifetime and phase logic are unchanged.
        this.f_107224_ = frame;
        this.f_107225_ = totalFrames - 1;
        this.m_108339_(sprites);
        this.f_107224_ = savedAge;
        this.f_107225_ = savedLifetime;
    }

    @Override
    public int m_6355_(float pPartialTicks) {
        int base = super.m_6355_(pPartialTicks);
        // Offset as in the tick, so the light follows the phase that the last tick drew.
        int flashEnd = 1 + this.flashTicks;
        int burstEnd = flashEnd + this.burstTicks;

        if (this.f_107224_ < flashEnd) {
            return 0xF000F0;
        }
        if (this.f_107224_ < burstEnd) {
            float t = (float) (this.f_107224_ - flashEnd) / this.burstTicks;
            // During the burst, both bytes start at 240 when t is 0 and move toward the sampled
            // values. From the rise phase on, the sampled light is returned unchanged.
            int blockLight = base & 0xFF;
            int skyLight = (base >> 16) & 0xFF;
            blockLight = (int) Mth.m_14179_(t, 240.0F, blockLight);
            skyLight = (int) Mth.m_14179_(t, 240.0F, skyLight);
            return blockLight | (skyLight << 16);
        }
        return base;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.INSTANCE;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet pSprites) {
            this.sprites = pSprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType pType, ClientLevel pLevel,
                                double pX, double pY, double pZ,
                                double pXSpeed, double pYSpeed, double pZSpeed) {
            // Each call makes a new particle that uses the provider's shared SpriteSet.
            return new ExplosionSmokeParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, sprites);
        }
    }
}
