/*
 * Client-side falling leaf particle coloured from a block state. The nested Provider returns null
 * for states whose m_60795_ is true and otherwise builds a LeafParticle. The constructor picks
 * colour, a random outward launch, drag, size, lifetime, sway and spin, then pushes the spawn
 * point out of solid blocks with ParticleUtil.escapeBlock. Each m_5989_ tick saves the previous
 * position, applies a small downward step, moves with a sway that does not build up, cuts the
 * lifetime short when an axis stalls, spins, and fades over the last eight ticks.
 */
package com.tacz.immersive_ballistic.particle.leaf;

import com.tacz.immersive_ballistic.particle.ParticleUtil;
import com.tacz.immersive_ballistic.particle.TranslucentParticleRenderType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LeafParticle extends TextureSheetParticle {

    /**
     * Random per-particle constants fixed at spawn: swaySpeed turns the tick count into the sway
     * phase, swayAmount is the sway amplitude, and spinSpeed is added to f_107231_ each tick.
     */
    private final float swaySpeed;
    private final float swayAmount;
    private final float spinSpeed;

    protected LeafParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                           BlockState state, SpriteSet sprites) {
        super(level, x, y, z);
        this.m_108335_(sprites);
        this.applyBlockColor(state, level, x, y, z);

        float speedMag = (float) Math.sqrt(xd * xd + yd * yd + zd * zd);
        // Only the magnitude of the incoming velocity is used, with 0.3 as the floor and near-zero
        // input counted as 1.0. For example, (0,0,0) gives 1.0, a speed of 0.2 gives 0.3 and a
        // speed of 2.0 gives 2.0; the direction comes from the random flutterAngle instead.
        float speedMult = Math.max(0.3f, speedMag > 0.01f ? speedMag : 1.0f);

        float flutterAngle = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        float outSpeed = (0.025f + this.f_107223_.m_188501_() * 0.035f) * speedMult;
        // cos and sin of one angle split outSpeed between the first and third components, so
        // together they always have length outSpeed; the middle component gets its own small
        // positive start.
        this.f_107215_ = (float) Math.cos(flutterAngle) * outSpeed;
        this.f_107216_ = 0.015f + this.f_107223_.m_188501_() * 0.02f;
        this.f_107217_ = (float) Math.sin(flutterAngle) * outSpeed;

        // In m_5989_ this is multiplied by 0.06 and subtracted from f_107216_ each tick, so 0.05
        // gives 0.003 per tick.
        this.f_107226_ = 0.045f + this.f_107223_.m_188501_() * 0.025f;
        this.f_172258_ = 0.9f;
        this.f_107663_ = 0.1f + this.f_107223_.m_188501_() * 0.06f;
        // Base of 25 ticks plus m_188503_(25); m_5989_ may later lower this when the particle
        // stalls but never raises it.
        this.f_107225_ = 25 + this.f_107223_.m_188503_(25);

        this.swaySpeed = 0.06f + this.f_107223_.m_188501_() * 0.04f;
        this.swayAmount = 0.001f + this.f_107223_.m_188501_() * 0.001f;
        // The spin starts at a random angle and is copied into f_107204_ so the pair agree before
        // the first tick, the same way m_5989_ keeps the old value before adding spinSpeed.
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.03f;

        // f_107230_ starts at 1.0, and m_5989_ ramps it down only in the last eight ticks.
        this.f_107230_ = 1.0f;
        // Move the spawn point out of any solid block it landed in
        double[] escaped = ParticleUtil.escapeBlock(level, this.f_107212_, this.f_107213_, this.f_107214_, xd, yd, zd);
        this.m_107264_(escaped[0], escaped[1], escaped[2]);
        // The moved position is copied into f_107209_ to f_107211_ so previous and current agree
        // after the jump, as they do at the start of every m_5989_ tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
    }

    /**
     * A tint from m_92577_ at index 0 wins unless it is -1 or 0xFFFFFF. Otherwise the state's
     * MapColor is used unless it is f_283808_, which leaves the colour fields unchanged. If the
     * MapColor lookup throws, each channel gets a base value plus a scaled draw.
     */
    private void applyBlockColor(BlockState state, ClientLevel level, double x, double y, double z) {
        int tint = Minecraft.m_91087_().m_91298_()
                .m_92577_(state, level, BlockPos.m_274561_(x, y, z), 0);
        if (tint != -1 && tint != 0xFFFFFF) {
            // Unpacks 0xRRGGBB into 0..1 channels, then jitters each by (draw - 0.5) * 0.08 and
            // clamps to [0, 1]. For example, 0x336699 gives 0.2, 0.4 and 0.6 before jitter.
            this.f_107227_ = (tint >> 16 & 0xFF) / 255.0f;
            this.f_107228_ = (tint >> 8 & 0xFF) / 255.0f;
            this.f_107229_ = (tint & 0xFF) / 255.0f;
            this.f_107227_ = Mth.m_14036_(this.f_107227_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0.0f, 1.0f);
            this.f_107228_ = Mth.m_14036_(this.f_107228_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0.0f, 1.0f);
            this.f_107229_ = Mth.m_14036_(this.f_107229_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0.0f, 1.0f);
            return;
        }
        try {
            MapColor mapColor =
                    state.m_284242_(level, BlockPos.m_274561_(x, y, z));
            if (mapColor != MapColor.f_283808_) {
                // f_283871_ is unpacked with the same shifts as the tint, but without jitter.
                int color = mapColor.f_283871_;
                this.f_107227_ = (color >> 16 & 0xFF) / 255.0f;
                this.f_107228_ = (color >> 8 & 0xFF) / 255.0f;
                this.f_107229_ = (color & 0xFF) / 255.0f;
            }
        } catch (Exception e) {
            this.f_107227_ = 0.3f + this.f_107223_.m_188501_() * 0.2f;
            this.f_107228_ = 0.5f + this.f_107223_.m_188501_() * 0.3f;
            this.f_107229_ = 0.2f + this.f_107223_.m_188501_() * 0.15f;
        }
    }

    @Override
    public void m_5989_() {
        // These copies are what the stall check below compares the new position against.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The post-increment means the test uses the old age. The particle is removed once the
        // pre-tick age reaches f_107225_, so past this point f_107224_ is at most f_107225_.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.f_107216_ -= this.f_107226_ * 0.06f;

        // Sway goes only into the move call and is not stored in the velocity, so it never
        // accumulates. The third axis uses 0.7 of the phase rate, so the two offsets drift out of
        // step; with swaySpeed 0.08 at age 10 the first axis gets sin(0.8) ≈ 0.717 times
        // swayAmount.
        float swayX = (float) Math.sin(this.f_107224_ * this.swaySpeed) * this.swayAmount;
        float swayZ = (float) Math.cos(this.f_107224_ * this.swaySpeed * 0.7f) * this.swayAmount;
        this.m_6257_(this.f_107215_ + swayX, this.f_107216_, this.f_107217_ + swayZ);

        // Blocked by a collision: shorten the remaining lifetime
        if ((Math.abs(this.f_107215_) > 0.001 && Math.abs(this.f_107212_ - this.f_107209_) < 0.0001)
                || (Math.abs(this.f_107217_) > 0.001 && Math.abs(this.f_107214_ - this.f_107211_) < 0.0001)
                || (Math.abs(this.f_107216_) > 0.001 && Math.abs(this.f_107213_ - this.f_107210_) < 0.0001
                    && !this.f_107218_)) {
            // An axis stalls when its component exceeds 0.001 but it moved less than 0.0001; the
            // middle axis is ignored while f_107218_ is set. Taking the minimum keeps an earlier,
            // shorter cap from being pushed back on later stalled ticks.
            this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 3);
        }

        // This runs after the move, so it damps the value for the next tick, not this one.
        this.f_107216_ *= 0.98;

        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.spinSpeed;

        if (this.f_107224_ > this.f_107225_ - 8) {
            // The fade is linear over the last eight ticks. With f_107225_ at 40, age 33 gives 7/8
            // = 0.875 and age 40 gives 0.
            this.f_107230_ = (this.f_107225_ - this.f_107224_) / 8.0f;
        }

        if (this.f_107218_) {
            // Clearing the first and third components leaves the sway offset as the only sideways
            // movement on the next tick.
            this.f_107215_ = 0;
            this.f_107217_ = 0;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.INSTANCE;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<BlockParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockParticleOption options,
                                 ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            BlockState state = options.m_123642_();
            // Such states get null instead of a particle.
            if (state.m_60795_()) {
                return null;
            }
            return new LeafParticle(level, x, y, z, xd, yd, zd, state, this.sprites);
        }
    }
}
