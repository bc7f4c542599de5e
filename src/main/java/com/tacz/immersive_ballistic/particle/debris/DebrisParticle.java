/*
 * Builds one fragment tinted like a given block state and flings it from an impact point. The
 * constructor draws a random heading, speed, size, lifetime and spin, colours the particle through
 * applyBlockColor and moves it out of any block with ParticleUtil.escapeBlock. Each m_5989_ call
 * lowers f_107216_, moves via m_6257_ and cuts the lifetime short when an axis is blocked. It then
 * damps the three f_ values and spins the particle until f_107218_ turns true.
 */
package com.tacz.immersive_ballistic.particle.debris;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class DebrisParticle extends TextureSheetParticle {
    private final float spinSpeed;
    /**
     * Set on the first tick that f_107218_ is true, so the rotation snap in m_5989_ runs only
     * once.
     */
    private boolean stopped = false;

    protected DebrisParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, float sizeScale, BlockState blockState, SpriteSet spriteSet) {
        super(level, x, y, z);
        this.m_108335_(spriteSet);

        this.applyBlockColor(blockState, level, x, y, z);

        // Input speed scales the launch but never sets its direction. Magnitudes at or under 0.01
        // count as 1.0 and the result is floored at 0.3, e.g. (0.05, 0, 0) gives 0.3 and (0.6,
        // 0.8, 0) gives 1.0.
        float speedMag = (float) Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed);
        float speedMult = Math.max(0.3f, speedMag > 0.01f ? speedMag : 1.0f);

        final float angle = this.f_107223_.m_188501_() * 2.0f * (float) Math.PI;
        final float elev = this.f_107223_.m_188501_() * (float) Math.PI * 0.5f;
        final float speed = (0.06f + this.f_107223_.m_188501_() * 0.1f) * speedMult;

        // An elev of 0 puts all of speed, halved, into f_107216_, and an elev of π/2 puts all of
        // it into the horizontal pair. The added 0.04 is a fixed positive part of f_107216_.
        this.f_107215_ = Math.cos(angle) * Math.sin(elev) * speed;
        this.f_107216_ = Math.cos(elev) * speed * 0.5 + 0.04f;
        this.f_107217_ = Math.sin(angle) * Math.sin(elev) * speed;

        this.f_107226_ = 1.2f + this.f_107223_.m_188501_() * 0.5f;
        this.f_172258_ = 0.93f;

        this.f_107663_ = (0.15f + this.f_107223_.m_188501_() * 0.11f) * sizeScale;
        this.f_107225_ = 20 + this.f_107223_.m_188503_(20);

        this.f_107231_ = this.f_107223_.m_188501_() * 2.0f * (float) Math.PI;
        this.f_107204_ = this.f_107231_;
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.15f;

        this.f_107230_ = 1.0f;

        // escapeBlock moves the start point using the caller's speed. The f_107209_ triple is then
        // set to that point as well, so both triples agree before the first tick.
        double[] escaped = ParticleUtil.escapeBlock(level, this.f_107212_, this.f_107213_, this.f_107214_, xSpeed, ySpeed, zSpeed);
        this.m_107264_(escaped[0], escaped[1], escaped[2]);
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
    }

    /**
     * Uses the block colour tint when it is neither -1 nor 0xFFFFFF. Otherwise it uses the map
     * colour, with each channel shifted by (draw - 0.5) * 0.1 and clamped to [0, 1]. A map colour
     * equal to MapColor.f_283808_ writes nothing, and a lookup that throws gives a grey.
     */
    private void applyBlockColor(BlockState blockState, ClientLevel level, double x, double y, double z) {
        int tintColor = Minecraft.m_91087_().m_91298_().m_92577_(blockState, level, BlockPos.m_274561_(x, y, z), 0);
        if (tintColor != -1 && tintColor != 0xFFFFFF) {
            this.f_107227_ = ((tintColor >> 16) & 0xFF) / 255.0f;
            this.f_107228_ = ((tintColor >> 8) & 0xFF) / 255.0f;
            this.f_107229_ = (tintColor & 0xFF) / 255.0f;
            return;
        }
        try {
            MapColor mapColor = blockState.m_284242_(level, BlockPos.m_274561_(x, y, z));
            if (mapColor != MapColor.f_283808_) {
                int mapColorValue = mapColor.f_283871_;
                this.f_107227_ = ((mapColorValue >> 16) & 0xFF) / 255.0f;
                this.f_107228_ = ((mapColorValue >> 8) & 0xFF) / 255.0f;
                this.f_107229_ = (mapColorValue & 0xFF) / 255.0f;
                this.f_107227_ = Mth.m_14036_(this.f_107227_ + (this.f_107223_.m_188501_() - 0.5f) * 0.1f, 0.0f, 1.0f);
                this.f_107228_ = Mth.m_14036_(this.f_107228_ + (this.f_107223_.m_188501_() - 0.5f) * 0.1f, 0.0f, 1.0f);
                this.f_107229_ = Mth.m_14036_(this.f_107229_ + (this.f_107223_.m_188501_() - 0.5f) * 0.1f, 0.0f, 1.0f);
            }
        } catch (Exception ignored) {
            float shade = 0.4f + this.f_107223_.m_188501_() * 0.3f;
            this.f_107227_ = shade;
            this.f_107228_ = shade;
            this.f_107229_ = shade;
        }
    }

    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Age is tested before its increment, so with f_107225_ at 20 the particle runs 20 moving
        // ticks and is removed on the 21st call.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.f_107216_ -= this.f_107226_ * 0.05f;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // An axis counts as blocked when its f_ value exceeds 0.001 but its position moved less
        // than 0.0001; the vertical test applies only while f_107218_ is false. A blocked axis
        // caps f_107225_ at age plus 3, e.g. age 10 with 35 becomes 13, and a later cap can only
        // lower it further.
        if ((Math.abs(this.f_107215_) > 0.001 && Math.abs(this.f_107212_ - this.f_107209_) < 0.0001) ||
                (Math.abs(this.f_107217_) > 0.001 && Math.abs(this.f_107214_ - this.f_107211_) < 0.0001) ||
                (Math.abs(this.f_107216_) > 0.001 && Math.abs(this.f_107213_ - this.f_107210_) < 0.0001 && !this.f_107218_)) {
            this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 3);
        }

        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= 0.98f;
        this.f_107217_ *= this.f_172258_;

        this.f_107204_ = this.f_107231_;
        // On the first such tick f_107231_ is rounded to the nearest multiple of π/2, e.g. 2.0
        // becomes 1.5708. From then on all three f_ values are zeroed each tick and spinning
        // stops.
        if (this.f_107218_) {
            if (!stopped) {
                stopped = true;
                this.f_107231_ = Math.round(this.f_107231_ / ((float) Math.PI / 2f)) * ((float) Math.PI / 2f);
            }
            this.f_107215_ = 0.0;
            this.f_107217_ = 0.0;
            this.f_107216_ = 0.0;
        } else {
            this.f_107231_ += this.spinSpeed;
        }

        // Alpha fades over the last 5 ticks, e.g. 2 ticks left gives 0.4. It follows f_107225_
        // even after the blocked check above shortened it.
        if (this.f_107224_ > this.f_107225_ - 5) {
            this.f_107230_ = (this.f_107225_ - this.f_107224_) / 5.0f;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.INSTANCE;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<BlockSizeParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            BlockState blockState = options.getState();
            // Returns null for states where m_60795_ is true or that match Blocks.f_50110_, so no
            // debris is built for them.
            if (blockState.m_60795_() || blockState.m_60713_(Blocks.f_50110_)) {
                return null;
            }
            return new DebrisParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options.getSize(), blockState, sprites);
        }
    }
}
