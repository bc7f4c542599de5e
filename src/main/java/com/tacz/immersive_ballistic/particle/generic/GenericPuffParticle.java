/*
 * Spawns a short, client-only smoke puff that takes its colour from a block state and passes
 * through four stages: puff, billow, drift and dissipate. The constructor scales size and initial
 * velocity from the spawn arguments and picks a colour in applyColor. It then randomises the stage
 * lengths, peak opacity, turbulence and starting angle, and moves the start point with
 * ParticleUtil.escapeBlock. Each tick m_5989_ sets f_107663_ from a smoothstep over the whole
 * life, and the current stage then sets f_107230_, motion and damping, with drift and dissipate
 * overriding f_107663_. It finally picks one of 48 frames by swapping f_107224_ and f_107225_
 * around m_108339_. Provider builds each particle from a BlockSizeParticleOption and one shared
 * SpriteSet.
 */
package com.tacz.immersive_ballistic.particle.generic;

import com.tacz.immersive_ballistic.particle.ParticleUtil;
import com.tacz.immersive_ballistic.particle.TranslucentParticleRenderType;
import com.tacz.immersive_ballistic.particle.options.BlockSizeParticleOption;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GenericPuffParticle extends TextureSheetParticle {

    /**
     * Kept so that m_5989_ can choose a new frame from the same set on every tick.
     */
    private final SpriteSet sprites;
    /**
     * The size bounds are 0.45 and 0.12 times the option size, so size 2 gives 0.9 and 0.24.
     */
    private final float maxQuadSize;
    private final float initialQuadSize;
    /**
     * Frame indices passed to m_108339_ run from 0 to 47.
     */
    private final int totalFrames = 48;

    // 阶段时长（ticks）
    private final int puffTicks;
    private final int billowTicks;
    private final int driftTicks;
    /**
     * Each stage length is a base of 2, 3, 3 and 3 ticks plus a random addition.
     */
    private final int dissipateTicks;

    // 最大不透明度
    private final float peakAlpha;

    // 湍流参数
    private final float turbFreq;
    /**
     * Scales every turbulence offset in billow and drift. It is 0.002 times a factor starting at
     * 0.7.
     */
    private final float turbAmp;
    private final float turbPhase;

    protected GenericPuffParticle(ClientLevel clientLevel, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed, float size,
                                   BlockState blockState, SpriteSet sprites) {
        super(clientLevel, x, y, z);
        this.sprites = sprites;

        // 尺寸：分阶段展开
        this.initialQuadSize = 0.12f * size;
        this.maxQuadSize = 0.45f * size;
        // This starting value only lasts until the first tick, because m_5989_ recomputes
        // f_107663_ every tick.
        this.f_107663_ = this.initialQuadSize;

        // 颜色
        applyColor(blockState, clientLevel, x, y, z);

        // 速度倍率
        float sourceSpeed = (float) Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed);
        // Only the magnitude of the spawn velocity matters. A speed of 0.005 counts as 1.0 and 0.2
        // is raised to 0.5.
        float speedMult = Math.max(0.5f, sourceSpeed > 0.01f ? sourceSpeed : 1.0f);

        // 四个阶段的时间分配（内部随机抖动）
        puffTicks     = 2 + this.f_107223_.m_188503_(2);
        billowTicks   = 3 + this.f_107223_.m_188503_(2);
        driftTicks    = 3 + this.f_107223_.m_188503_(2);
        dissipateTicks = 3 + this.f_107223_.m_188503_(3);

        // With stage lengths 2, 3, 3 and 3, f_107225_ is 11.
        this.f_107225_ = puffTicks + billowTicks + driftTicks + dissipateTicks;

        // 初始速度
        this.f_107215_ = (this.f_107223_.m_188501_() - 0.5f) * 0.008f * speedMult;
        // The fixed 0.006 is not scaled by speedMult, only the random part is, unlike the
        // horizontal parts.
        this.f_107216_ = 0.006f + this.f_107223_.m_188501_() * 0.006f * speedMult;
        this.f_107217_ = (this.f_107223_.m_188501_() - 0.5f) * 0.008f * speedMult;

        // 无重力
        this.f_107226_ = 0.0f;

        // 最大不透明度，初始完全透明
        this.peakAlpha = 0.28f + this.f_107223_.m_188501_() * 0.14f;
        // Starting at 0 lets stage 1 fade the puff in toward peakAlpha.
        this.f_107230_ = 0.0f;

        // 湍流
        this.turbFreq = 0.15f + this.f_107223_.m_188501_() * 0.1f;
        this.turbAmp = 0.002f * (0.7f + this.f_107223_.m_188501_() * 0.6f);
        // A random phase offsets the sine and cosine curves so puffs spawned together do not move
        // in step.
        this.turbPhase = this.f_107223_.m_188501_() * (float)(Math.PI * 2.0);

        // 初始角度
        this.f_107231_ = this.f_107223_.m_188501_() * (float)(Math.PI * 2.0);
        // Both angle fields start equal. m_5989_ copies f_107231_ into f_107204_ at the start of
        // each tick.
        this.f_107204_ = this.f_107231_;

        double[] pushOut = ParticleUtil.escapeBlock(clientLevel, this.f_107212_, this.f_107213_, this.f_107214_, xSpeed, ySpeed, zSpeed);
        this.m_107264_(pushOut[0], pushOut[1], pushOut[2]);
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        this.m_108339_(sprites);
    }

    /**
     * smoothstep 插值
     */
    private float smoothstep(float edge0, float edge1, float x) {
        // The 1e-6 keeps the divisor above zero when edge0 equals edge1. The cubic gives 0 at t =
        // 0, 0.5 at t = 0.5 and 1 at t = 1.
        float t = Mth.m_14036_((x - edge0) / (edge1 - edge0 + 1e-6f), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * 根据方块材质和生物群系为烟雾粒子附加颜色
     */
    private void applyColor(BlockState blockState, ClientLevel clientLevel, double x, double y, double z) {
        if (blockState.m_60795_()) {
            // Blue is set 0.03 above red and green, which only happens in this branch.
            float gray = 0.85f + this.f_107223_.m_188501_() * 0.12f;
            this.f_107227_ = gray;
            this.f_107228_ = gray;
            this.f_107229_ = gray + 0.03f;
            return;
        }

        int colorTint = Minecraft.m_91087_().m_91298_().m_92577_(blockState, clientLevel, BlockPos.m_274561_(x, y, z), 0);
        // Both -1 and 0xFFFFFF have 255 in every RGB byte, so neither counts as a tint.
        if (colorTint != -1 && colorTint != 0xFFFFFF) {
            this.f_107227_ = ((colorTint >> 16) & 0xFF) / 255.0f;
            this.f_107228_ = ((colorTint >> 8) & 0xFF) / 255.0f;
            this.f_107229_ = (colorTint & 0xFF) / 255.0f;
            // These bounds of 0.65f and 0.95f are higher than the 0.5f and 0.9f used by
            // GenericDustParticle.
            this.f_107227_ = Mth.m_14179_(0.65f, this.f_107227_, 0.95f);
            this.f_107228_ = Mth.m_14179_(0.65f, this.f_107228_, 0.95f);
            this.f_107229_ = Mth.m_14179_(0.65f, this.f_107229_, 0.95f);
        } else {
            // Any Exception from the map-colour lookup falls through to the gray below.
            try {
                MapColor mapColor = blockState.m_284242_(clientLevel, BlockPos.m_274561_(x, y, z));
                if (mapColor != MapColor.f_283808_) {
                    int color = mapColor.f_283871_;
                    this.f_107227_ = Mth.m_14179_(0.65f, ((color >> 16) & 0xFF) / 255.0f, 0.95f);
                    this.f_107228_ = Mth.m_14179_(0.65f, ((color >> 8) & 0xFF) / 255.0f, 0.95f);
                    this.f_107229_ = Mth.m_14179_(0.65f, (color & 0xFF) / 255.0f, 0.95f);
                    return;
                }
            } catch (Exception ignored) {
            }
            // Reached when the map colour equals MapColor.f_283808_ or the lookup threw.
            float gray = 0.85f + this.f_107223_.m_188501_() * 0.12f;
            this.f_107227_ = gray;
            this.f_107228_ = gray;
            this.f_107229_ = gray;
        }
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // The compare uses the value before the increment, so the body runs with f_107224_ from 1
        // up to f_107225_.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            // X 方向微量加速
            this.f_107215_ += 0.00015f;

            // 阶段划分
            int phase1End = puffTicks;
            int phase2End = puffTicks + billowTicks;
            int phase3End = puffTicks + billowTicks + driftTicks;

            // The fraction of life passed: age 3 of an 11-tick life gives about 0.273.
            float globalT = (float)this.f_107224_ / this.f_107225_;

            // ── 尺寸：全程连续 smoothstep 展开 ──
            float sizeT = smoothstep(0.0f, 0.55f, globalT);
            this.f_107663_ = this.initialQuadSize + (this.maxQuadSize - this.initialQuadSize) * sizeT;

            // Stage bounds are compared to the age with no offset, and the body starts at age 1.
            // So with puffTicks 2, stage 1 covers age 1 only and billow starts at age 2.
            if (this.f_107224_ < phase1End) {
                // ── Stage 1: Puff ──
                float t = (float)this.f_107224_ / puffTicks;
                // 渐显：ease-out 曲线
                float easeOut = 1.0f - (1.0f - t) * (1.0f - t);
                this.f_107230_ = this.peakAlpha * easeOut;
                // 快速向上喷发
                this.m_6257_(this.f_107215_ * 1.3f, this.f_107216_ * 1.2f, this.f_107217_ * 1.3f);
                // 产生很快的上扬
                this.f_107216_ += 0.002f * (1.0f - t);

            } else if (this.f_107224_ < phase2End) {
                // ── Stage 2: Billow ──
                float t = (float)(this.f_107224_ - phase1End) / billowTicks;
                this.f_107230_ = this.peakAlpha;
                // 湍流缓慢横向舞动
                float turbX = (float)Math.sin(this.f_107224_ * turbFreq + turbPhase) * turbAmp;
                float turbZ = (float)Math.cos(this.f_107224_ * turbFreq * 0.8f + turbPhase) * turbAmp * 0.8f;
                float turbY = (float)Math.sin(this.f_107224_ * turbFreq * 0.5f + turbPhase * 1.7f) * turbAmp * 0.3f;
                this.m_6257_(this.f_107215_ + turbX, this.f_107216_ + turbY, this.f_107217_ + turbZ);
                // 随机微偏移
                this.f_107215_ += (this.f_107223_.m_188501_() - 0.5f) * 0.001f;
                this.f_107217_ += (this.f_107223_.m_188501_() - 0.5f) * 0.001f;
                this.f_107215_ *= 0.92f;
                this.f_107216_ *= 0.94f;
                this.f_107217_ *= 0.92f;

            } else if (this.f_107224_ < phase3End) {
                // ── Stage 3: Drift ──
                float t = (float)(this.f_107224_ - phase2End) / driftTicks;
                // 透明度缓降
                this.f_107230_ = this.peakAlpha * (1.0f - smoothstep(0.0f, 1.0f, t) * 0.5f);
                // 风驱漂移
                float turbX = (float)Math.sin(this.f_107224_ * turbFreq * 0.3f + turbPhase) * turbAmp * 0.15f;
                float turbZ = (float)Math.cos(this.f_107224_ * turbFreq * 0.25f + turbPhase) * turbAmp * 0.1f;
                this.m_6257_(this.f_107215_ + turbX, this.f_107216_, this.f_107217_ + turbZ);
                // 缓慢下沉
                this.f_107216_ -= 0.0002f;
                this.f_107215_ *= 0.96f;
                this.f_107216_ *= 0.97f;
                this.f_107217_ *= 0.96f;
                // 轻微展宽
                this.f_107663_ = this.maxQuadSize * (1.0f + t * 0.04f);

            } else {
                // ── Stage 4: Dissipate ──
                float t = (float)(this.f_107224_ - phase3End) / dissipateTicks;
                float fadeOut = (1.0f - t) * (1.0f - t);
                this.f_107230_ = this.peakAlpha * 0.5f * fadeOut;
                // 加速淡出并有限膨胀
                this.f_107663_ = this.maxQuadSize * (1.05f + t * 0.1f);
                // 消失
                this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
                this.f_107216_ -= 0.00015f;
                this.f_107215_ *= 0.98f;
                this.f_107216_ *= 0.99f;
                this.f_107217_ *= 0.98f;
            }

            // 缓慢旋转
            this.f_107231_ += 0.015f;

            // 精灵帧动画
            // 每个阶段映射到合理的帧范围
            int fPuffEnd    = 10;
            int fBillowEnd  = 24;
            int fDriftEnd   = 36;
            int fDissipateEnd = 48;

            int animFrame;
            if (this.f_107224_ < phase1End) {
                // The Math.max guard keeps the divisor at least 1.
                float t = (float)this.f_107224_ / Math.max(1, puffTicks);
                animFrame = (int)(t * fPuffEnd);
            } else if (this.f_107224_ < phase2End) {
                float t = (float)(this.f_107224_ - phase1End) / billowTicks;
                animFrame = fPuffEnd + (int)(t * (fBillowEnd - fPuffEnd));
            } else if (this.f_107224_ < phase3End) {
                float t = (float)(this.f_107224_ - phase2End) / driftTicks;
                animFrame = fBillowEnd + (int)(t * (fDriftEnd - fBillowEnd));
            } else {
                float t = (float)(this.f_107224_ - phase3End) / dissipateTicks;
                // On the last tick t is 1, which gives 48. The clamp below lowers it to 47.
                animFrame = fDriftEnd + (int)(t * (fDissipateEnd - fDriftEnd));
            }
            animFrame = Mth.m_14045_(animFrame, 0, totalFrames - 1);

            // 临时替换 age/lifetime，以便按帧序号选取精灵
            int originalAge = this.f_107224_;
            int originalLifetime = this.f_107225_;
            // m_108339_ sees animFrame out of the last frame index, so it draws that frame. Both
            // fields are restored at once, or removal timing and stage tests break.
            this.f_107224_ = animFrame;
            this.f_107225_ = totalFrames - 1;
            this.m_108339_(this.sprites);
            this.f_107224_ = originalAge;
            this.f_107225_ = originalLifetime;
        }
    }

    @Override
    protected int m_6355_(float partialTick) {
        int baseLight = super.m_6355_(partialTick);
        // The low byte and bits 16 to 23 of the packed light are each raised to at least 96, and
        // all other bits are dropped, so a base value of 0 becomes 0x600060.
        int blockLight = Math.max(baseLight & 0xFF, 96);
        int skyLight = Math.max((baseLight >> 16) & 0xFF, 96);
        return blockLight | (skyLight << 16);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.INSTANCE;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<BlockSizeParticleOption> {
        /**
         * This one set is shared by every puff this provider creates.
         */
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel clientLevel,
                                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Size and block state come from the option. The speeds are passed on unchanged and
            // feed speedMult and escapeBlock.
            return new GenericPuffParticle(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed,
                    options.getSize(), options.getState(), this.sprites);
        }
    }
}
