/*
 * Builds a client-side dust cloud whose look comes from a Material table. The constructor scales
 * the sizes by the option's size, takes its colour from the block state, randomizes the phase
 * lengths and the drift, and then pushes the spawn point out of blocks with
 * ParticleUtil.escapeBlock. Each tick moves the particle through four back-to-back phases (burst,
 * expand, linger, fade) whose boundaries are running sums of the tick counts. Each phase sets its
 * own size, alpha and motion, and a sprite frame is chosen from a range tied to the same phases.
 * The three nested providers differ only in the Material constant they pass.
 */
package com.tacz.immersive_ballistic.particle.smoke;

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
public class DebrisSmokeParticle extends TextureSheetParticle {
    /**
     * Kept so the tick can pick a new frame from the same set every time.
     */
    private final SpriteSet sprites;
    /**
     * Copied from the material; the frame index is clamped to totalFrames - 1 and the fade phase
     * uses the frames after index 16.
     */
    private final int totalFrames;

    // ═══ 外形 ═══
    private final float burstSize;
    private final float expandSize;
    /**
     * Reached only on the last fade tick; linger stops at 60% of the way from expandSize to
     * maxSize.
     */
    private final float maxSize;

    // ═══ 时间 ═══
    private final int burstTicks;
    /**
     * Expand, linger and fade each get a random extra number of ticks in the constructor; burst
     * does not.
     */
    private final int expandTicks;
    private final int lingerTicks;
    private final int fadeTicks;

    // ═══ 透明度 ═══
    private final float peakAlpha;

    // ═══ 湍流 ═══
    private final float turbFreq1;
    /**
     * Turbulence frequencies are in radians per tick of age, and the two phases are random, so
     * particles from one hit do not sway in step.
     */
    private final float turbFreq2;
    private final float turbAmp;
    private final float turbPhase1;
    private final float turbPhase2;

    // ═══ 其他 ═══
    private final float spinSpeed;
    /**
     * Colour as chosen by applyColor, before any darkening; the tick scales from these values, so
     * the darkening does not compound from tick to tick.
     */
    private final float initR;
    private final float initG;
    private final float initB;

    // ═══════════════════════════════════════════
    //  材料参数
    // ═══════════════════════════════════════════
    public enum Material {
        //                   peakA  burst  exp  lin  fade  bSize eSize maxS  drift  turbAmp  R     G     B    frames
        CONCRETE( 0.82f,    2,    10,   8,   16,  2.2f,  4.0f,  5.5f,  0.025f, 0.008f, 0.65f, 0.63f, 0.60f, 24),
        /**
         * Before the random offsets, a DIRT particle lasts 2 + 8 + 7 + 14 = 31 ticks.
         */
        DIRT(     0.72f,    2,     8,   7,   14,  2.0f,  3.5f,  5.0f,  0.030f, 0.010f, 0.55f, 0.42f, 0.30f, 24),
        SAND(     0.60f,    2,     7,   5,   12,  1.8f,  3.2f,  4.5f,  0.035f, 0.012f, 0.76f, 0.70f, 0.50f, 24);

        public final float peakAlpha;
        public final int burstTicks, expandTicks, lingerTicks, fadeTicks;
        public final float burstSize, expandSize, maxSize;
        public final float driftSpeed, turbAmp;
        public final float defaultR, defaultG, defaultB;
        /**
         * The tick maps 2 frames to burst, 8 to expand and 6 to linger, and spreads totalFrames -
         * 16 over fade; at 24 that leaves 8 fade frames.
         */
        public final int totalFrames;

        Material(float peakAlpha, int burstTicks, int expandTicks, int lingerTicks, int fadeTicks,
                 float burstSize, float expandSize, float maxSize,
                 float driftSpeed, float turbAmp,
                 float defaultR, float defaultG, float defaultB, int totalFrames) {
            this.peakAlpha = peakAlpha;
            this.burstTicks = burstTicks;
            this.expandTicks = expandTicks;
            this.lingerTicks = lingerTicks;
            this.fadeTicks = fadeTicks;
            this.burstSize = burstSize;
            this.expandSize = expandSize;
            this.maxSize = maxSize;
            this.driftSpeed = driftSpeed;
            this.turbAmp = turbAmp;
            this.defaultR = defaultR;
            this.defaultG = defaultG;
            this.defaultB = defaultB;
            this.totalFrames = totalFrames;
        }
    }

    /**
     * Order matters: colour is read before initR/G/B copy it, the lifetime is the sum of the
     * randomized phases, and the position is scattered before escapeBlock, so the shifted point is
     * the one moved clear of blocks.
     */
    protected DebrisSmokeParticle(ClientLevel level,
                                  double x, double y, double z,
                                  double xd, double yd, double zd,
                                  float sizeScale,
                                  BlockState blockState,
                                  SpriteSet sprites,
                                  Material material) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.totalFrames = material.totalFrames;

        // ── 外形 ──
        this.burstSize = material.burstSize * sizeScale;
        this.expandSize = material.expandSize * sizeScale;
        this.maxSize = material.maxSize * sizeScale;
        // Starting size until the first tick; burst then blends from 0.3 toward burstSize.
        this.f_107663_ = 0.3f * sizeScale;

        // ── 颜色 ──
        applyColor(blockState, level, x, y, z, material);
        this.initR = this.f_107227_;
        this.initG = this.f_107228_;
        this.initB = this.f_107229_;

        // ── 时间 ──
        this.burstTicks = material.burstTicks;
        this.expandTicks = material.expandTicks + this.f_107223_.m_188503_(4);
        this.lingerTicks = material.lingerTicks + this.f_107223_.m_188503_(4);
        this.fadeTicks = material.fadeTicks + this.f_107223_.m_188503_(6);
        // The tick's phase boundaries are running sums of these same fields, so the fade phase
        // ends exactly when this count is reached.
        this.f_107225_ = burstTicks + expandTicks + lingerTicks + fadeTicks;

        // ── 透明度 ──
        this.peakAlpha = material.peakAlpha;

        // ── 速度方向 ──
        float speedMag = (float) Math.sqrt(xd * xd + yd * yd + zd * zd);
        // The incoming speed scales the drift. A speed of 0.005 is at most 0.01 and gives 1.0, a
        // speed of 0.2 is floored to 0.3, and a speed of 2 stays 2.
        float speedMult = Math.max(0.3f, speedMag > 0.01f ? speedMag : 1.0f);
        float angle = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        // The heading is random and ignores the incoming direction. CONCRETE at speedMult 1 drifts
        // between 0.025 * 0.6 = 0.015 and 0.025 * 1.4 = 0.035 per tick.
        float drift = material.driftSpeed * speedMult * (0.6f + this.f_107223_.m_188501_() * 0.8f);
        this.f_107215_ = Math.cos(angle) * drift;
        this.f_107216_ = 0.003f + this.f_107223_.m_188501_() * 0.006f * speedMult;
        this.f_107217_ = Math.sin(angle) * drift;

        // ── 位置偏移 ──
        float scatter = 0.3f * sizeScale;
        // Scatter is centred horizontally but only upward vertically, at half strength.
        this.f_107212_ += (this.f_107223_.m_188501_() - 0.5f) * scatter;
        this.f_107213_ += this.f_107223_.m_188501_() * scatter * 0.5f;
        this.f_107214_ += (this.f_107223_.m_188501_() - 0.5f) * scatter;

        // ── 碰撞修正 ──
        double[] escaped = ParticleUtil.escapeBlock(level, this.f_107212_, this.f_107213_, this.f_107214_,
                xd, yd, zd);
        this.m_107264_(escaped[0], escaped[1], escaped[2]);
        // Setting the previous coordinates to the escaped point stops the first frame from
        // blending in from the unescaped spawn point.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // ── 无重力，初始透明度 ──
        this.f_107226_ = 0f;
        // Alpha starts at 0 so the burst phase can fade it in.
        this.f_107230_ = 0f;

        // ── 湍流参数 ──
        this.turbFreq1 = 0.15f + this.f_107223_.m_188501_() * 0.15f;
        this.turbFreq2 = 0.07f + this.f_107223_.m_188501_() * 0.08f;
        // The material amplitude is varied by a factor of 0.7 to 1.3.
        this.turbAmp = material.turbAmp * (0.7f + this.f_107223_.m_188501_() * 0.6f);
        this.turbPhase1 = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.turbPhase2 = this.f_107223_.m_188501_() * (float) (Math.PI * 2);

        // ── 旋转 ──
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;
        // The spin per tick lies between -0.0125 and +0.0125 radians, so particles turn either
        // way.
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.025f;

        // Picks an initial frame so the particle has a sprite before its first tick.
        m_108339_(sprites);
    }

    /**
     * Colour has three fallbacks. If m_60795_ is true, the material default gets a small jitter of
     * about ±0.03. Otherwise the block colour tint is used, then the MapColor. If both give
     * nothing usable, or the lookup throws, the defaults are used with no jitter. For example, a
     * tint of 0x804020 gives 128/255 ≈ 0.502, 64/255 ≈ 0.251 and 32/255 ≈ 0.125 before the jitter.
     */
    private void applyColor(BlockState blockState, ClientLevel level,
                            double x, double y, double z, Material material) {
        if (blockState.m_60795_()) {
            this.f_107227_ = material.defaultR + (this.f_107223_.m_188501_() - 0.5f) * 0.06f;
            this.f_107228_ = material.defaultG + (this.f_107223_.m_188501_() - 0.5f) * 0.06f;
            this.f_107229_ = material.defaultB + (this.f_107223_.m_188501_() - 0.5f) * 0.06f;
            return;
        }
        int tint = Minecraft.m_91087_().m_91298_()
                .m_92577_(blockState, level, BlockPos.m_274561_(x, y, z), 0);
        // -1 and 0xFFFFFF both come out white after the masks, so either one falls through to
        // MapColor.
        if (tint != -1 && tint != 0xFFFFFF) {
            this.f_107227_ = ((tint >> 16) & 0xFF) / 255f;
            this.f_107228_ = ((tint >> 8) & 0xFF) / 255f;
            this.f_107229_ = (tint & 0xFF) / 255f;
            // Adds a jitter of ±0.04 and clamps the result to 0..1 so the colour stays valid.
            this.f_107227_ = Mth.m_14036_(this.f_107227_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
            this.f_107228_ = Mth.m_14036_(this.f_107228_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
            this.f_107229_ = Mth.m_14036_(this.f_107229_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
            return;
        }
        // Any exception from the MapColor lookup is swallowed, and the plain material colour is
        // used instead.
        try {
            MapColor mapColor = blockState.m_284242_(level, BlockPos.m_274561_(x, y, z));
            if (mapColor != MapColor.f_283808_) {
                int color = mapColor.f_283871_;
                this.f_107227_ = ((color >> 16) & 0xFF) / 255f;
                this.f_107228_ = ((color >> 8) & 0xFF) / 255f;
                this.f_107229_ = (color & 0xFF) / 255f;
                this.f_107227_ = Mth.m_14036_(this.f_107227_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
                this.f_107228_ = Mth.m_14036_(this.f_107228_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
                this.f_107229_ = Mth.m_14036_(this.f_107229_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
                return;
            }
        } catch (Exception ignored) {}
        this.f_107227_ = material.defaultR;
        this.f_107228_ = material.defaultG;
        this.f_107229_ = material.defaultB;
    }

    /**
     * Each tick saves the previous position and rotation, ends the particle once its age reaches
     * the lifetime, then works out size, alpha, colour and motion for the current phase, and
     * finally picks a sprite frame.
     */
    @Override
    public void m_5989_() {
        // Copies the position and rotation before anything changes them, so rendering can blend
        // between the last tick and this one.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // The post-increment compares the old age, but the rest of the tick sees the new one. With
        // burstTicks 2, only age 1 ever lands in burst, where t = 0.5, so the size is blended by
        // 0.25 and the alpha is already at its peak.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // ── 四阶段时序 ──
        int burstEnd = burstTicks;
        int expandEnd = burstEnd + expandTicks;
        int lingerEnd = expandEnd + lingerTicks;

        // 【色彩】全程深化
        float globalT = (float) this.f_107224_ / this.f_107225_;
        // Darkens by up to 18% over the whole life; at half the lifetime the factor is 0.91.
        float darken = 1.0f - globalT * 0.18f;
        this.f_107227_ = this.initR * darken;
        this.f_107228_ = this.initG * darken;
        this.f_107229_ = this.initB * darken;

        if (this.f_107224_ < burstEnd) {
            // ═══ 阶段 0：冲击喷溅 ═══
            float t = (float) this.f_107224_ / burstTicks;

            // 【缩放】★ 二次缓入 ★
            this.f_107663_ = Mth.m_14179_(t * t, 0.3f, burstSize);

            // 【透明度】极快淡入
            this.f_107230_ = peakAlpha * Mth.m_14036_(t * 2.0f, 0f, 1f);

            // 【运动】水平速度放大，f_107216_ 在此阶段不衰减
            m_6257_(f_107215_ * 2.5, f_107216_, f_107217_ * 2.5);

        } else if (this.f_107224_ < expandEnd) {
            // ═══ 阶段 1：膨胀 ═══
            float t = (float) (this.f_107224_ - burstEnd) / expandTicks;

            // 【缩放】★ 二次缓出，快速圆润膨胀 ★
            float eased = 1.0f - (1.0f - t) * (1.0f - t);
            // Quadratic ease-out: at t = 0.5 the size has covered 0.75 of the gap from burstSize
            // to expandSize.
            this.f_107663_ = Mth.m_14179_(eased, burstSize, expandSize);

            // 【透明度】峰值清晰可见
            this.f_107230_ = peakAlpha;

            // 【运动】★ 双频正弦湍流 ★
            float turbX = (float) (Math.sin(this.f_107224_ * turbFreq1 + turbPhase1) * turbAmp
                          + Math.sin(this.f_107224_ * turbFreq2 + turbPhase2) * turbAmp * 0.5f);
            // Z uses different frequency and amplitude multipliers from X, so the path traces a
            // wobble rather than a line.
            float turbZ = (float) (Math.cos(this.f_107224_ * turbFreq1 * 0.7f + turbPhase1) * turbAmp * 0.7f
                          + Math.cos(this.f_107224_ * turbFreq2 * 1.3f + turbPhase2) * turbAmp * 0.4f);
            // Turbulence goes only into this tick's move and is not stored in the velocity, so it
            // cannot build up.
            m_6257_(f_107215_ + turbX, f_107216_, f_107217_ + turbZ);

            // Only horizontal speed is damped while expanding; the vertical rise keeps its value
            // until linger.
            f_107215_ *= 0.94f;
            f_107217_ *= 0.94f;

        } else if (this.f_107224_ < lingerEnd) {
            // ═══ 阶段 2：烟涡扩散滞留 ═══
            float t = (float) (this.f_107224_ - expandEnd) / lingerTicks;

            // 【缩放】★ 线性缓扩 ★
            float finalExpand = expandSize + (maxSize - expandSize) * 0.6f;
            // Linger grows the size to 60% of the gap; for CONCRETE at scale 1 that is 4.0 + 1.5 *
            // 0.6 = 4.9, and fade starts from this same value.
            this.f_107663_ = Mth.m_14179_(t, expandSize, finalExpand);

            // 【透明度】从峰值缓慢降低 12%
            this.f_107230_ = peakAlpha * (1.0f - t * 0.12f);

            // 【运动】★ 涡旋呼吸 ★
            // 湍流频率随时间递减
            float freqDecay = 0.5f + (1.0f - t) * 0.5f;
            // freqDecay drops from 1 to 0.5 across linger, so the sway slows as the cloud settles.
            float turbX = (float) (Math.sin(this.f_107224_ * turbFreq1 * 0.4f * freqDecay + turbPhase1) * turbAmp * 0.4f
                          + Math.sin(this.f_107224_ * turbFreq2 * 0.3f * freqDecay + turbPhase2) * turbAmp * 0.2f);
            float turbZ = (float) (Math.cos(this.f_107224_ * turbFreq1 * 0.3f * freqDecay + turbPhase1) * turbAmp * 0.35f
                          + Math.cos(this.f_107224_ * turbFreq2 * 0.25f * freqDecay + turbPhase2) * turbAmp * 0.15f);
            m_6257_(f_107215_ + turbX, f_107216_, f_107217_ + turbZ);

            f_107215_ *= 0.97f;
            f_107216_ *= 0.98f;
            f_107217_ *= 0.97f;

        } else {
            // ═══ 阶段 3：烟体消散 ═══
            float t = (float) (this.f_107224_ - lingerEnd) / fadeTicks;

            // 【缩放】★ 缓慢膨胀到最大 ★
            float finalExpand = expandSize + (maxSize - expandSize) * 0.6f;
            this.f_107663_ = Mth.m_14179_(t, finalExpand, maxSize);

            // 【透明度】★ 单向加速淡出 ★
            float fadeOut = (float) Math.pow(1.0f - t, 2.5);
            // Fade starts at peakAlpha * 0.88, which matches linger's last value. At t = 0.5,
            // (0.5)^2.5 ≈ 0.177 of that is left.
            this.f_107230_ = peakAlpha * 0.88f * fadeOut;

            // Fade has no turbulence and only a light damping, so the cloud glides on its leftover
            // velocity.
            m_6257_(f_107215_, f_107216_, f_107217_);
            f_107215_ *= 0.99f;
            f_107216_ *= 0.995f;
            f_107217_ *= 0.99f;
        }

        // 【旋转】全程缓慢旋转
        f_107231_ += spinSpeed;

        // 【序列帧】
        int localFrame;
        if (this.f_107224_ < burstEnd) {
            // Math.max guards against division by zero if burstTicks were 0.
            float t = (float) this.f_107224_ / Math.max(1, burstTicks);
            localFrame = (int) (t * 2);
        } else if (this.f_107224_ < expandEnd) {
            float t = (float) (this.f_107224_ - burstEnd) / expandTicks;
            // Expand frames run from 2 to 9; halfway through expand gives 2 + 4 = 6.
            localFrame = 2 + (int) (t * 8);
        } else if (this.f_107224_ < lingerEnd) {
            float t = (float) (this.f_107224_ - expandEnd) / lingerTicks;
            localFrame = 10 + (int) (t * 6);
        } else {
            float t = (float) (this.f_107224_ - lingerEnd) / fadeTicks;
            // Spreads the remaining frames over fade; with 24 frames, fade uses indices 16 to 23.
            localFrame = 16 + (int) (t * (totalFrames - 16));
        }
        // Keeps the index within 0..totalFrames - 1 whatever the phase maths gives.
        int frameIdx = Mth.m_14045_(localFrame, 0, totalFrames - 1);
        // Age and lifetime are briefly replaced by the frame index and the last frame index so
        // m_108339_ draws that frame. The real values are put back at once, so the expiry check
        // on the next tick still uses them.
        int savedAge = this.f_107224_;
        int savedLifetime = this.f_107225_;
        this.f_107224_ = frameIdx;
        this.f_107225_ = totalFrames - 1;
        m_108339_(sprites);
        this.f_107224_ = savedAge;
        this.f_107225_ = savedLifetime;
    }

    @Override
    public ParticleRenderType m_7556_() {
        // The alpha changes made each tick only show with a translucent render type.
        return TranslucentParticleRenderType.INSTANCE;
    }

    // ═══════════════════════════════════════════
    //  Provider
    // ═══════════════════════════════════════════
    @OnlyIn(Dist.CLIENT)
    public static class ConcreteProvider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;

        public ConcreteProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            // The option's size becomes sizeScale and its block state drives the colour; CONCRETE
            // fixes the timing, sizes and default colour.
            return new DebrisSmokeParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), options.getState(), this.sprites, Material.CONCRETE);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class DirtProvider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;

        public DirtProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            // Same as the concrete provider except for the DIRT material.
            return new DebrisSmokeParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), options.getState(), this.sprites, Material.DIRT);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class SandProvider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;

        public SandProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            // Same as the concrete provider except for the SAND material.
            return new DebrisSmokeParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), options.getState(), this.sprites, Material.SAND);
        }
    }
}
