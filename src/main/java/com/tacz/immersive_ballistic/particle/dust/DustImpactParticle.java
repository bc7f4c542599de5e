/*
 * Turns an impact into a short block-coloured puff whose age runs through five consecutive tick
 * spans, each taken from a Material preset plus random extra ticks. The constructor sets those
 * spans, the colour from applyColor, the launch f_ values, the turbulence constants and a start
 * position escaped from blocks. Each m_5989_ call finds the current span from the age, sets
 * f_107663_ and f_107230_, and moves via m_6257_ with that span's damping. It then maps the age to
 * one sprite index. The three providers differ only in the Material they pass.
 */
package com.tacz.immersive_ballistic.particle.dust;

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

/**
 * Dust/dirt/sand impact particle - each instance picks ONE specific frame from the texture.
 * Animation is controlled by picking different frame indices over time (frame-by-frame).
 *
 * Visual lifecycle (each phase corresponds to a range of texture frames):
 *   Phase 1 - IMPACT:      near-instant burst, size 1.0x → 1.5x
 *   Phase 2 - ERUPTION:    upward explosion, strongest upward momentum
 *   Phase 3 - BILLOW:      turbulent tumbling rise, heavy sin/cos turbulence
 *   Phase 4 - DRIFT:       slow drift, rise eases, turbulence fades
 *   Phase 5 - DISSIPATION: calm dispersal, fading out while expanding
 */
@OnlyIn(Dist.CLIENT)
public class DustImpactParticle extends TextureSheetParticle {
    /**
     * Kept for the per-tick m_108339_ call, which takes its sprite from this set.
     */
    private final SpriteSet sprites;

    private final float maxQuadSize;
    private final float initialQuadSize;
    private final int totalFrames;

    /**
     * Span lengths in ticks, in order; their sum is f_107225_. The constructor floors eruptTicks,
     * billowTicks, driftTicks and dissipateTicks at 1 to 4, which keeps every divisor in m_5989_
     * non-zero.
     */
    private final int impactTicks;
    private final int eruptTicks;
    private final int billowTicks;
    private final int driftTicks;
    private final int dissipateTicks;

    private final float peakAlpha;

    private final float spinSpeed;

    /**
     * Fixed per particle. m_5989_ feeds them, together with the age, into sine and cosine terms,
     * so the turbulence offsets follow a smooth path rather than taking new random values each
     * tick.
     */
    private final float turbFreq1;
    private final float turbFreq2;
    private final float turbAmp;
    private final float turbPhase;

    private final float sizeSteepness;
    private final float sizeMidpoint;

    /**
     * Per-material presets, given in constructor argument order: peak alpha, the five base span
     * lengths, start and end size, rise base, turbulence amplitude, sigmoid steepness and
     * midpoint, fallback colour and sprite count. In all three presets the base spans sum to 20
     * ticks.
     */
    public enum Material {

        DUST(0.75f, 1, 2, 5, 5, 7, 0.08f, 1.0f, 0.035f, 0.005f, 8f, 0.38f, 0.35f, 0.35f, 0.35f, 20),

        DIRT(0.9f, 1, 2, 5, 5, 7, 0.1f, 0.85f, 0.025f, 0.006f, 9f, 0.32f, 0.28f, 0.2f, 0.14f, 20),

        SAND(0.9f, 1, 2, 5, 5, 7, 0.08f, 0.9f, 0.028f, 0.007f, 7f, 0.28f, 0.62f, 0.56f, 0.4f, 20);

        public final float peakAlpha;
        public final int impactTicks;
        public final int eruptTicks;
        public final int billowTicks;
        public final int driftTicks;
        public final int dissipateTicks;
        public final float initSize;
        public final float maxSize;
        public final float riseBase;
        public final float turbAmp;
        public final float sizeSteepness;
        public final float sizeMidpoint;
        public final float defaultR;
        public final float defaultG;
        public final float defaultB;
        public final int totalFrames;

        Material(float peakAlpha, int impactTicks, int eruptTicks, int billowTicks, int driftTicks, int dissipateTicks, float initSize, float maxSize, float riseBase, float turbAmp, float sizeSteepness, float sizeMidpoint, float defaultR, float defaultG, float defaultB, int totalFrames) {
            this.peakAlpha = peakAlpha; this.impactTicks = impactTicks; this.eruptTicks = eruptTicks; this.billowTicks = billowTicks; this.driftTicks = driftTicks; this.dissipateTicks = dissipateTicks; this.initSize = initSize; this.maxSize = maxSize; this.riseBase = riseBase; this.turbAmp = turbAmp; this.sizeSteepness = sizeSteepness; this.sizeMidpoint = sizeMidpoint; this.defaultR = defaultR; this.defaultG = defaultG; this.defaultB = defaultB; this.totalFrames = totalFrames;
        }
    }

    protected DustImpactParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, float sizeScale, BlockState blockState, SpriteSet spriteSet, Material material) {
        super(level, x, y, z);
        this.sprites = spriteSet;

        this.initialQuadSize = material.initSize * sizeScale;
        this.maxQuadSize = material.maxSize * sizeScale;
        this.f_107663_ = this.initialQuadSize;
        this.totalFrames = material.totalFrames;

        this.applyColor(blockState, level, x, y, z, material);

        // Magnitudes at or under 0.01 count as 1.0 and the result is floored at 0.5. For example,
        // (0, 0, 0) gives 1.0, (0.3, 0.4, 0) gives 0.5 and (1.2, 0, 0) gives 1.2.
        float intensity = (float) Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed);
        float intensityMult = Math.max(0.5f, intensity > 0.01f ? intensity : 1.0f);

        // impactTicks is not floored. If it is 0, the impact span is never entered because ages
        // start at 1, and the frame code guards its own division with Math.max.
        this.impactTicks = material.impactTicks;
        this.eruptTicks = Math.max(1, material.eruptTicks + this.f_107223_.m_188503_(2));
        this.billowTicks = Math.max(2, material.billowTicks + this.f_107223_.m_188503_(3));
        this.driftTicks = Math.max(3, material.driftTicks + this.f_107223_.m_188503_(3));
        this.dissipateTicks = Math.max(4, material.dissipateTicks + this.f_107223_.m_188503_(3));

        this.f_107225_ = this.impactTicks + this.eruptTicks + this.billowTicks + this.driftTicks + this.dissipateTicks;

        float riseSpeed = material.riseBase * intensityMult;
        this.f_107215_ = (this.f_107223_.m_188501_() - 0.5f) * 0.018f * intensityMult;
        // f_107216_ is riseSpeed plus a draw times 30 percent of riseSpeed. The horizontal pair is
        // a small value centred by subtracting 0.5 from a draw, scaled by the same multiplier.
        this.f_107216_ = riseSpeed + this.f_107223_.m_188501_() * riseSpeed * 0.3f;
        this.f_107217_ = (this.f_107223_.m_188501_() - 0.5f) * 0.018f * intensityMult;

        this.f_107226_ = 0.0f;

        this.peakAlpha = material.peakAlpha;
        // Starts at 70 percent of peakAlpha, which is the value the impact span formula gives at t
        // = 0, so the first tick does not jump.
        this.f_107230_ = this.peakAlpha * 0.7f;

        this.turbFreq1 = 0.18f + this.f_107223_.m_188501_() * 0.14f;
        this.turbFreq2 = 0.09f + this.f_107223_.m_188501_() * 0.08f;
        this.turbAmp = material.turbAmp * (0.7f + this.f_107223_.m_188501_() * 0.6f);
        this.turbPhase = this.f_107223_.m_188501_() * (float) Math.PI * 2f;

        this.sizeSteepness = material.sizeSteepness;
        this.sizeMidpoint = material.sizeMidpoint;

        this.spinSpeed = 0.0f;
        this.f_107231_ = 0.0f;
        this.f_107204_ = 0.0f;

        // Position is escaped from blocks using the caller's speed and then copied into the
        // f_107209_ triple, so both triples agree before the first tick.
        double[] escaped = ParticleUtil.escapeBlock(level, this.f_107212_, this.f_107213_, this.f_107214_, xSpeed, ySpeed, zSpeed);
        this.m_107264_(escaped[0], escaped[1], escaped[2]);

        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        this.m_108339_(sprites);
    }

    /**
     * Logistic curve from 0 to 1, centred on midpoint. For DUST (steepness 8, midpoint 0.38),
     * progress 0 gives about 0.046, 0.38 gives 0.5 and 1 gives about 0.993, so growth never quite
     * reaches either end.
     */
    private float sigmoid(float t, float steepness, float midpoint) {
        return 1f / (1f + (float) Math.exp(-steepness * (t - midpoint)));
    }

    /**
     * Clamps x into [edge0, edge1] as t and eases it as 3t² - 2t³. The 1e-6 keeps the division
     * finite when both edges are equal.
     */
    private float smoothstep(float edge0, float edge1, float x) {
        float t = Mth.m_14036_((x - edge0) / (edge1 - edge0 + 1e-6f), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * States where m_60795_ is true take the material's default colour. Other states use the block
     * colour tint unless it is -1, 0 or 0xFFFFFF. In that case they use the map colour, or the
     * default if the map colour is MapColor.f_283808_, has value 0 or throws. The colour then
     * moves 6 percent toward white and 25 percent toward its luminance, e.g. DIRT defaults (0.28,
     * 0.2, 0.14) become about (0.308, 0.252, 0.210).
     */
    private void applyColor(BlockState blockState, ClientLevel level, double x, double y, double z, Material material) {
        float r, g, b;

        if (blockState.m_60795_()) {
            r = material.defaultR; g = material.defaultG; b = material.defaultB;
        } else {
            int tint = Minecraft.m_91087_().m_91298_().m_92577_(blockState, level, BlockPos.m_274561_(x, y, z), 0);
            if (tint == -1 || tint == 0 || tint == 0xFFFFFF) {
                int color = 0;
                try {
                    MapColor mc = blockState.m_284242_(level, BlockPos.m_274561_(x, y, z));
                    if (mc != MapColor.f_283808_) color = mc.f_283871_;
                } catch (Exception ignored) {}

                if (color != 0) {
                    r = ((color >> 16) & 0xFF) / 255f; g = ((color >> 8) & 0xFF) / 255f; b = (color & 0xFF) / 255f;
                } else {
                    r = material.defaultR; g = material.defaultG; b = material.defaultB;
                }
            } else {
                r = ((tint >> 16) & 0xFF) / 255f; g = ((tint >> 8) & 0xFF) / 255f; b = (tint & 0xFF) / 255f;
            }
        }

        float toWhite = 0.06f;
        r += (1f - r) * toWhite; g += (1f - g) * toWhite; b += (1f - b) * toWhite;

        float luminance = r * 0.299f + g * 0.587f + b * 0.114f;
        float blend = 0.25f;
        r += (luminance - r) * blend; g += (luminance - g) * blend; b += (luminance - b) * blend;

        float colorJitter = 0.06f;
        // Each channel gets a jitter of (draw - 0.5) * 0.06 and is clamped to [0, 1].
        this.f_107227_ = Mth.m_14036_(r + (this.f_107223_.m_188501_() - 0.5f) * colorJitter, 0f, 1f);
        this.f_107228_ = Mth.m_14036_(g + (this.f_107223_.m_188501_() - 0.5f) * colorJitter, 0f, 1f);
        this.f_107229_ = Mth.m_14036_(b + (this.f_107223_.m_188501_() - 0.5f) * colorJitter, 0f, 1f);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        this.f_107204_ = this.f_107231_;

        // Age is tested before its increment, so the ages seen below run from 1 up to f_107225_,
        // and the particle is removed on the call after that.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.f_107215_ += 0.001f;

        // Ages start at 1 after the post-increment, so each phase ends one tick after its summed
        // length.
        int eruptEnd = 1 + this.impactTicks + this.eruptTicks;
        int billowEnd = eruptEnd + this.billowTicks;
        int driftEnd = billowEnd + this.driftTicks;

        // Default size follows the sigmoid over overall progress. The impact, drift and
        // dissipation spans overwrite it below, so only the erupt and billow spans keep it. For
        // example, DUST at age 6 of 20 gives sigmoid(0.3) ≈ 0.345, so size is 0.08 + 0.92 × 0.345
        // ≈ 0.397 times sizeScale.
        float globalProg = (float) this.f_107224_ / this.f_107225_;
        float growThrough = this.sigmoid(globalProg, this.sizeSteepness, this.sizeMidpoint);
        this.f_107663_ = this.initialQuadSize + (this.maxQuadSize - this.initialQuadSize) * growThrough;

        if (this.f_107224_ <= this.impactTicks) {
            // t is 0 on the first tick. With impactTicks at 1, only age 1 lands here: alpha is 70
            // percent of peakAlpha and the particle moves by 30 percent of the current f_ values.
            float t = (float) (this.f_107224_ - 1) / this.impactTicks;
            this.f_107663_ = this.initialQuadSize * (1f + t * 0.5f);
            this.f_107230_ = this.peakAlpha * (0.7f + t * 0.3f);
            this.m_6257_(this.f_107215_ * 0.3f, this.f_107216_ * 0.3f, this.f_107217_ * 0.3f);

        } else if (this.f_107224_ < eruptEnd) {
            // smoothRise eases from 0 toward 1, so verticalDamp falls from 1 toward 0.5. With
            // eruptTicks at 2, age 2 moves by f_107216_ times 1.4, and age 3 (t 0.5, damp 0.625)
            // moves by it times 0.875. The f_107216_ boost and the 0.88 damping apply after the
            // move.
            float t = (float) (this.f_107224_ - 1 - this.impactTicks) / this.eruptTicks;
            float smoothRise = 1f - (1f - t) * (1f - t);
            this.f_107230_ = this.peakAlpha;
            float verticalDamp = 1f - smoothRise * 0.5f;
            this.m_6257_(this.f_107215_ * 1.2f, this.f_107216_ * verticalDamp * 1.4f, this.f_107217_ * 1.2f);
            this.f_107216_ += 0.003f * (1f - t);
            this.f_107215_ *= 0.88f;
            this.f_107217_ *= 0.88f;

        } else if (this.f_107224_ < billowEnd) {
            float t = (float) (this.f_107224_ - eruptEnd) / this.billowTicks;
            this.f_107230_ = this.peakAlpha * (1f - t * 0.05f);
            // tx, tz and ty each sum two waves of different frequency. They are added to this
            // tick's move only and never stored in the f_ values, so they cannot build up. Their
            // sizes are bounded by 1.5, 1.2 and 0.3 times turbAmp.
            float tx = (float) (Math.sin(this.f_107224_ * this.turbFreq1 + this.turbPhase) * this.turbAmp + Math.sin(this.f_107224_ * this.turbFreq2 + this.turbPhase * 1.7f) * this.turbAmp * 0.5f);
            float tz = (float) (Math.cos(this.f_107224_ * this.turbFreq1 * 0.8f + this.turbPhase) * this.turbAmp * 0.8f + Math.cos(this.f_107224_ * this.turbFreq2 * 1.2f + this.turbPhase * 0.6f) * this.turbAmp * 0.4f);
            float ty = (float) (Math.sin(this.f_107224_ * this.turbFreq2 * 0.6f + this.turbPhase * 2.1f) * this.turbAmp * 0.3f);
            this.m_6257_(this.f_107215_ + tx, this.f_107216_ + ty, this.f_107217_ + tz);
            this.f_107215_ *= 0.93f; this.f_107216_ *= 0.95f; this.f_107217_ *= 0.93f;
            this.f_107215_ += (this.f_107223_.m_188501_() - 0.5f) * 0.002f;
            this.f_107217_ += (this.f_107223_.m_188501_() - 0.5f) * 0.002f;

        } else if (this.f_107224_ < driftEnd) {
            // Alpha falls from peakAlpha toward 40 percent of it, and turbulence shrinks to 0.2
            // and 0.15 of turbAmp. f_107216_ is lowered by 0.0003 after each move, and size is
            // pinned near maxQuadSize instead of following the sigmoid.
            float t = (float) (this.f_107224_ - billowEnd) / this.driftTicks;
            this.f_107230_ = this.peakAlpha * (1f - t * 0.6f);
            float turbDamp = 0.4f;
            float tx = (float) Math.sin(this.f_107224_ * this.turbFreq1 * turbDamp + this.turbPhase) * this.turbAmp * 0.2f;
            float tz = (float) Math.cos(this.f_107224_ * this.turbFreq1 * 0.3f + this.turbPhase) * this.turbAmp * 0.15f;
            this.f_107215_ += 0.0005f;
            this.m_6257_(this.f_107215_ + tx, this.f_107216_, this.f_107217_ + tz);
            this.f_107216_ -= 0.0003f;
            this.f_107215_ *= 0.96f; this.f_107216_ *= 0.96f; this.f_107217_ *= 0.95f;
            this.f_107663_ = this.maxQuadSize * (1f + t * 0.05f);

        } else {
            // Alpha restarts at 30 percent of peakAlpha and eases out by (1 - t)^2.5. With
            // dissipateTicks at 7, age 17 of a base DUST puff gives t ≈ 0.429 and alpha ≈ 0.75 ×
            // 0.3 × 0.247 ≈ 0.056. Meanwhile size grows from 1.08 toward 1.23 times maxQuadSize.
            float t = (float) (this.f_107224_ - driftEnd) / this.dissipateTicks;
            float easedFade = (float) Math.pow(1f - t, 2.5f);
            this.f_107230_ = this.peakAlpha * 0.3f * easedFade;
            this.f_107663_ = this.maxQuadSize * (1.08f + t * 0.15f);
            this.f_107215_ += 0.0004f; this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            this.f_107216_ -= 0.0002f; this.f_107215_ *= 0.99f; this.f_107216_ *= 0.995f; this.f_107217_ *= 0.99f;
        }

        this.f_107231_ += this.spinSpeed;

        // Sprite index boundaries, as shares of totalFrames. For 20 frames they are 1, 5, 11 and
        // 15, so frames 0, 1-4, 5-10, 11-14 and 15-19 belong to the five spans in order.
        int impactFrameEnd = Math.max(1, (int)(this.totalFrames * 0.07f));
        int eruptFrameEnd = (int)(this.totalFrames * 0.25f);
        int billowFrameEnd = (int)(this.totalFrames * 0.57f);
        int driftFrameEnd = (int)(this.totalFrames * 0.79f);

        int targetFrame;
        // Each span maps its local t linearly into its own frame range. For a base DUST puff, age
        // 6 (billow, t 0.4) gives 5 + (int)(0.4 × 6) = 7, and age 20 gives 15 + (int)(0.857 × 5) =
        // 19.
        if (this.f_107224_ <= this.impactTicks) {
            float t = (float) (this.f_107224_ - 1) / Math.max(1, this.impactTicks);
            targetFrame = (int)(t * impactFrameEnd);
        } else if (this.f_107224_ < eruptEnd) {
            float t = (float) (this.f_107224_ - 1 - this.impactTicks) / this.eruptTicks;
            targetFrame = impactFrameEnd + (int)(t * (eruptFrameEnd - impactFrameEnd));
        } else if (this.f_107224_ < billowEnd) {
            float t = (float) (this.f_107224_ - eruptEnd) / this.billowTicks;
            targetFrame = eruptFrameEnd + (int)(t * (billowFrameEnd - eruptFrameEnd));
        } else if (this.f_107224_ < driftEnd) {
            float t = (float) (this.f_107224_ - billowEnd) / this.driftTicks;
            targetFrame = billowFrameEnd + (int)(t * (driftFrameEnd - billowFrameEnd));
        } else {
            float t = (float) (this.f_107224_ - driftEnd) / this.dissipateTicks;
            targetFrame = driftFrameEnd + (int)(t * (this.totalFrames - driftFrameEnd));
        }

        // Keeps the index within 0 to totalFrames - 1 whatever the span lengths are.
        targetFrame = Mth.m_14045_(targetFrame, 0, this.totalFrames - 1);

        // m_108339_ is called with f_107224_ set to the target frame and f_107225_ set to the
        // last frame index, so it draws that frame. Both are restored right after, so phase timing
        // and the removal check keep the real values.
        int savedAge = this.f_107224_;
        int savedLifetime = this.f_107225_;
        this.f_107224_ = targetFrame;
        this.f_107225_ = this.totalFrames - 1;
        this.m_108339_(this.sprites);
        this.f_107224_ = savedAge;
        this.f_107225_ = savedLifetime;
    }

    @Override
    protected int m_6355_(float partialTicks) {
        // Raises the low byte and the byte at bit 16 of the packed value to at least 96 each. For
        // example, 0x00200010 gives 96 | (96 << 16). Bits 8-15 and 24-31 are dropped.
        int light = super.m_6355_(partialTicks);
        int blockLight = Math.max(light & 0xFF, 96);
        int skyLight = Math.max((light >> 16) & 0xFF, 96);
        return blockLight | (skyLight << 16);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.INSTANCE;
    }

    /**
     * These providers never return null. A state where m_60795_ is true simply takes the
     * material's default colour.
     */
    @OnlyIn(Dist.CLIENT)
    public static class DustProvider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;
        public DustProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new DustImpactParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options.getSize(), options.getState(), sprites, Material.DUST);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class DirtProvider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;
        public DirtProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new DustImpactParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options.getSize(), options.getState(), sprites, Material.DIRT);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class SandProvider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;
        public SandProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new DustImpactParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options.getSize(), options.getState(), sprites, Material.SAND);
        }
    }
}
