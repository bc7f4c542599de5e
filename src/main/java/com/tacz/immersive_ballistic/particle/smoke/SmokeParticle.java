/*
 * Builds a long-lived, faint smoke puff. The constructor sizes it randomly, colours it from the
 * block state in the same fallback order as the debris smoke, gives it a small push scaled by the
 * spawn speed, and lifts it above the escaped spawn point. Each tick eases its scale from 0.82 to
 * 0.94 of baseSize over the whole life. The alpha fades in over the first 5%, holds until 12%,
 * then fades out along a smoothstep curve, while a tiny constant push adds to the velocity. A
 * light level floor keeps the puff from rendering black in dark places.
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
public class SmokeParticle extends TextureSheetParticle {
    /**
     * Scale factors applied to baseSize, so a puff grows only 0.94 / 0.82 ≈ 15% over its life.
     */
    private static final float START_SCALE = 0.82F;
    private static final float END_SCALE = 0.94F;

    private final SpriteSet sprites;
    private final float baseSize;
    /**
     * Two frames, so the sprite switches once, at half the lifetime.
     */
    private final int totalFrames = 2;
    private final float peakAlpha;

    protected SmokeParticle(ClientLevel level,
                            double x, double y, double z,
                            double xd, double yd, double zd,
                            float sizeScale,
                            BlockState blockState,
                            SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;

        // baseSize runs from 0.55 to 0.90, times sizeScale.
        this.baseSize = (0.55F + this.f_107223_.m_188501_() * 0.35F) * sizeScale;
        this.f_107663_ = baseSize * START_SCALE;
        this.f_107230_ = 0.0F;

        applyColor(blockState, level, x, y, z);

        this.f_107225_ = 180 + this.f_107223_.m_188503_(60);

        float speedMag = (float) Math.sqrt(xd * xd + yd * yd + zd * zd);
        // A speed of 0 gives 0.7, a speed of 2 gives 0.7 + 0.9 = 1.6, and a speed of 4 would give
        // 2.5 but is clamped to 2.2.
        float speedFactor = Mth.m_14036_(0.7F + speedMag * 0.45F, 0.7F, 2.2F);
        float pushFactor = 0.01F * speedFactor;
        // X and Y get a positive bias on top of the incoming push, while Z is centred, so the puff
        // leans toward +X and upward whatever the hit direction.
        this.f_107215_ = (float) (xd * pushFactor) + 0.0018F * speedFactor + this.f_107223_.m_188501_() * 0.0018F;
        this.f_107216_ = (float) (yd * pushFactor) + 0.0009F * speedFactor + this.f_107223_.m_188501_() * 0.0010F;
        this.f_107217_ = (float) (zd * pushFactor) + (this.f_107223_.m_188501_() - 0.5F) * 0.0012F;

        double[] escaped = ParticleUtil.escapeBlock(level, this.f_107212_, this.f_107213_, this.f_107214_,
                xd, yd, zd);
        // A puff with baseSize 0.7 at speed 1 rises 0.04 + 0.126 + 0.02 = 0.186; the clamp caps
        // the lift at 0.22.
        float spawnLift = Mth.m_14036_(0.04F + baseSize * 0.18F + speedMag * 0.02F, 0.04F, 0.22F);
        this.m_107264_(escaped[0], escaped[1] + spawnLift, escaped[2]);
        // The previous coordinates are set to the lifted point so the first frame does not blend
        // in from below.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        this.peakAlpha = 0.20F;

        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;

        m_108339_(sprites);
    }

    /**
     * Uses the same tint, then MapColor, then default order as the debris particle, with one fixed
     * grey default.
     */
    private void applyColor(BlockState blockState, ClientLevel level,
                            double x, double y, double z) {
        float defR = 0.62F;
        float defG = 0.60F;
        float defB = 0.58F;

        if (blockState.m_60795_()) {
            this.f_107227_ = defR + (this.f_107223_.m_188501_() - 0.5F) * 0.06F;
            this.f_107228_ = defG + (this.f_107223_.m_188501_() - 0.5F) * 0.06F;
            this.f_107229_ = defB + (this.f_107223_.m_188501_() - 0.5F) * 0.06F;
            return;
        }

        int tint = Minecraft.m_91087_().m_91298_()
                .m_92577_(blockState, level, BlockPos.m_274561_(x, y, z), 0);
        if (tint != -1 && tint != 0xFFFFFF) {
            this.f_107227_ = Mth.m_14036_(((tint >> 16) & 0xFF) / 255f + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0f, 1f);
            this.f_107228_ = Mth.m_14036_(((tint >> 8) & 0xFF) / 255f + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0f, 1f);
            this.f_107229_ = Mth.m_14036_((tint & 0xFF) / 255f + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0f, 1f);
            return;
        }

        try {
            MapColor mapColor = blockState.m_284242_(level, BlockPos.m_274561_(x, y, z));
            if (mapColor != MapColor.f_283808_) {
                int color = mapColor.f_283871_;
                this.f_107227_ = Mth.m_14036_(((color >> 16) & 0xFF) / 255f + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0f, 1f);
                this.f_107228_ = Mth.m_14036_(((color >> 8) & 0xFF) / 255f + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0f, 1f);
                this.f_107229_ = Mth.m_14036_((color & 0xFF) / 255f + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0f, 1f);
                return;
            }
        } catch (Exception ignored) {
        }

        this.f_107227_ = defR;
        this.f_107228_ = defG;
        this.f_107229_ = defB;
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
        // Smoothstep: t = 0.5 gives 0.5, so the scale is 0.88 at mid-life.
        float scaleT = t * t * (3.0F - 2.0F * t);
        float scale = START_SCALE + (END_SCALE - START_SCALE) * scaleT;
        this.f_107663_ = baseSize * scale;

        // Fade-in is a quadratic ease-out; t = 0.025 gives fadeT 0.5 and alpha 0.2 * 0.75 = 0.15.
        if (t < 0.05F) {
            float fadeT = t / 0.05F;
            this.f_107230_ = peakAlpha * (1.0F - (1.0F - fadeT) * (1.0F - fadeT));
        } else if (t < 0.12F) {
            this.f_107230_ = peakAlpha;
        } else {
            // The fade spans t from 0.12 to 1; t = 0.56 gives fadeT 0.5 and alpha 0.1.
            float fadeT = Mth.m_14036_((t - 0.12F) / 0.88F, 0.0F, 1.0F);
            float smoothFade = fadeT * fadeT * (3.0F - 2.0F * fadeT);
            this.f_107230_ = peakAlpha * (1.0F - smoothFade);
        }

        // A constant push is added before damping each tick, so X and Y drift speed up over the
        // life while Z only slows down.
        this.f_107215_ += 0.00032F;
        this.f_107216_ += 0.000065F;

        m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= 0.999D;
        this.f_107216_ *= 0.9992D;
        this.f_107217_ *= 0.9985D;

        // t below 0.5 gives frame 0; the clamp stops t near 1 from going past frame 1.
        int frame = Mth.m_14045_((int) (t * totalFrames), 0, totalFrames - 1);
        // Age and lifetime are briefly replaced by the frame index and the last frame index for
        // m_108339_, so it draws that frame, then restored before the next expiry check.
        int savedAge = this.f_107224_;
        int savedLifetime = this.f_107225_;
        this.f_107224_ = frame;
        this.f_107225_ = totalFrames - 1;
        m_108339_(sprites);
        this.f_107224_ = savedAge;
        this.f_107225_ = savedLifetime;

        // The old rotation is stored after the frame pick and just before the small per-tick turn.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.0015F;
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Reads the low byte as block light and the byte at bit 16 as sky light, raising each to
        // at least 96; an input of 0 returns 96 | (96 << 16).
        int light = super.m_6355_(partialTick);
        int blockLight = Math.max(light & 0xFF, 96);
        int skyLight = Math.max((light >> 16) & 0xFF, 96);
        return blockLight | (skyLight << 16);
    }

    @Override
    public ParticleRenderType m_7556_() {
        // The translucent render type is needed for the low, changing alpha to show.
        return TranslucentParticleRenderType.INSTANCE;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            // Passes the option's size as sizeScale and its block state for colour.
            return new SmokeParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), options.getState(), this.sprites);
        }
    }
}
