/*
 * Spawns a small fleck on the client that takes its color from the block state it was given, then
 * drifts down with drag, sway and spin. The constructor picks the color through applyBlockColor
 * and throws the particle outward in a random cone scaled by the incoming speed. It then moves the
 * spawn point out of blocks with ParticleUtil.escapeBlock. Each tick applies the downward pull,
 * sway and damping, shortens the lifetime when movement on an axis is blocked, and fades the last
 * eight ticks. Provider returns no particle for block states that match its check.
 */
package com.tacz.immersive_ballistic.particle.fabric;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FabricParticle extends TextureSheetParticle {

    private final float swaySpeed;
    private final float swayAmount;
    private final float spinSpeed;

    protected FabricParticle(ClientLevel pLevel, double pX, double pY, double pZ,
                             double pXSpeed, double pYSpeed, double pZSpeed,
                             BlockState blockState, SpriteSet pSprites) {
        super(pLevel, pX, pY, pZ);

        // Sets a sprite once; unlike the smoke, the fleck never changes frame in its tick.
        this.m_108335_(pSprites);
        applyBlockColor(blockState, pLevel, pX, pY, pZ);
        float speedMag = (float) Math.sqrt(pXSpeed * pXSpeed + pYSpeed * pYSpeed + pZSpeed * pZSpeed);
        float effectiveSpeedMag = Math.max(0.3F, speedMag > 0.01F ? speedMag : 1.0F);
        float burstAngle = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        // Elevation ranges up to 0.4π from vertical. Horizontal speed scales with its sine, and
        // vertical speed with its cosine times 0.15 plus a lift of 0.005, so flecks spread
        // sideways more than upward.
        float burstElevation = this.f_107223_.m_188501_() * (float) Math.PI * 0.4F;
        // Example: an input speed of 1.0 gives a burst speed between 0.02 and 0.06.
        float burstSpeed = (0.02F + this.f_107223_.m_188501_() * 0.04F) * effectiveSpeedMag;
        this.f_107215_ = (float) (Math.cos(burstAngle) * Math.sin(burstElevation) * burstSpeed);
        this.f_107216_ = (float) (Math.cos(burstElevation) * burstSpeed * 0.15F) + 0.005F;
        this.f_107217_ = (float) (Math.sin(burstAngle) * Math.sin(burstElevation) * burstSpeed);
        // f_107226_ is between 0.06 and 0.09. The tick subtracts 4.5% of it from f_107216_, which
        // is 0.0027 to 0.00405 per tick.
        this.f_107226_ = 0.06F + this.f_107223_.m_188501_() * 0.03F;

        // 高阻力：模拟风阻和空气阻力
        this.f_172258_ = 0.94F;

        // 粒子大小：随机浮动
        this.f_107663_ = 0.08F + this.f_107223_.m_188501_() * 0.06F;

        this.f_107225_ = 20 + this.f_107223_.m_188503_(15);

        this.swaySpeed = 0.05F + this.f_107223_.m_188501_() * 0.04F;
        this.swayAmount = 0.0008F + this.f_107223_.m_188501_() * 0.0008F;

        // 随机初始角度与自旋速度
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        // The previous and current angles start equal, so the first rendered frame shows no jump.
        this.f_107204_ = this.f_107231_;
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.08F;

        this.f_107230_ = 0.75F;

        // Moves the spawn point out of blocks and syncs the previous position, as in the smoke
        // particle.
        double[] newPos = ParticleUtil.escapeBlock(pLevel, this.f_107212_, this.f_107213_, this.f_107214_,
                pXSpeed, pYSpeed, pZSpeed);
        this.m_107264_(newPos[0], newPos[1], newPos[2]);
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
    }

    /**
     * Tries three sources in order. First comes the block's tint color, unless it is -1 or
     * 0xFFFFFF; next the block's map color, unless it equals MapColor.f_283808_; and last a light
     * default. Each of the first two adds a small random shift per channel (±0.04 or ±0.05),
     * clamped to the range 0 to 1.
     */
    private void applyBlockColor(BlockState blockState, ClientLevel pLevel, double x, double y, double z) {
        int tintColor = Minecraft.m_91087_().m_91298_().m_92577_(
                blockState, pLevel, BlockPos.m_274561_(x, y, z), 0);

        if (tintColor != -1 && tintColor != 0xFFFFFF) {
            this.f_107227_ = (tintColor >> 16 & 0xFF) / 255.0F;
            this.f_107228_ = (tintColor >> 8 & 0xFF) / 255.0F;
            this.f_107229_ = (tintColor & 0xFF) / 255.0F;
            this.f_107227_ = Mth.m_14036_(this.f_107227_ + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0.0F, 1.0F);
            this.f_107228_ = Mth.m_14036_(this.f_107228_ + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0.0F, 1.0F);
            this.f_107229_ = Mth.m_14036_(this.f_107229_ + (this.f_107223_.m_188501_() - 0.5F) * 0.08F, 0.0F, 1.0F);
            return;
        }

        try {
            // Any exception from the map color lookup is swallowed and falls through to the
            // default color.
            MapColor mapColor = blockState.m_284242_(pLevel, BlockPos.m_274561_(x, y, z));
            if (mapColor != MapColor.f_283808_) {
                int color = mapColor.f_283871_;
                this.f_107227_ = (color >> 16 & 0xFF) / 255.0F;
                this.f_107228_ = (color >> 8 & 0xFF) / 255.0F;
                this.f_107229_ = (color & 0xFF) / 255.0F;
                this.f_107227_ = Mth.m_14036_(this.f_107227_ + (this.f_107223_.m_188501_() - 0.5F) * 0.10F, 0.0F, 1.0F);
                this.f_107228_ = Mth.m_14036_(this.f_107228_ + (this.f_107223_.m_188501_() - 0.5F) * 0.10F, 0.0F, 1.0F);
                this.f_107229_ = Mth.m_14036_(this.f_107229_ + (this.f_107223_.m_188501_() - 0.5F) * 0.10F, 0.0F, 1.0F);
                return;
            }
        } catch (Exception ignored) {
        }

        this.f_107227_ = 0.85F + this.f_107223_.m_188501_() * 0.1F;
        this.f_107228_ = 0.83F + this.f_107223_.m_188501_() * 0.1F;
        this.f_107229_ = 0.80F + this.f_107223_.m_188501_() * 0.1F;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The post-increment means the check uses the value from before this tick. With f_107225_
        // at 20, the particle runs 20 ticks of motion and is removed on the next tick.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            this.f_107216_ -= this.f_107226_ * 0.045F;

            float swayX = (float) Math.sin(this.f_107224_ * this.swaySpeed) * this.swayAmount;
            float swayZ = (float) Math.cos(this.f_107224_ * this.swaySpeed * 0.7F) * this.swayAmount;

            // The sway goes into this move only and is never stored, so it does not build up in
            // the velocity.
            this.m_6257_(this.f_107215_ + swayX, this.f_107216_, this.f_107217_ + swayZ);

            // Speed above 0.001 on an axis with a position change below 0.0001 means the move was
            // stopped there; the vertical test counts only while f_107218_ is false. The lifetime
            // is then capped at three more ticks: at age 10 with f_107225_ 30, it becomes 13.
            if ((Math.abs(this.f_107215_) > 0.001D && Math.abs(this.f_107212_ - this.f_107209_) < 0.0001D) ||
                    (Math.abs(this.f_107217_) > 0.001D && Math.abs(this.f_107214_ - this.f_107211_) < 0.0001D) ||
                    (Math.abs(this.f_107216_) > 0.001D && Math.abs(this.f_107213_ - this.f_107210_) < 0.0001D
                            && !this.f_107218_)) {
                this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 3);
            }

            // Horizontal damping uses f_172258_ (0.94), and vertical damping uses a milder 0.98.
            this.f_107215_ *= this.f_172258_;
            this.f_107216_ *= 0.98F;
            this.f_107217_ *= this.f_172258_;

            // 按自旋速度旋转
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.spinSpeed;

            // Over the last eight ticks, f_107230_ falls in a straight line from 0.75 toward 0.
            // With f_107225_ 13 and age 11, it is 0.75 * 2 / 8 = 0.1875, and a capped lifetime
            // starts this fade at once.
            if (this.f_107224_ > this.f_107225_ - 8) {
                this.f_107230_ = 0.75F * ((this.f_107225_ - this.f_107224_) / 8.0F);
            }

            // When f_107218_ is set, horizontal velocity is zeroed after the damping.
            if (this.f_107218_) {
                this.f_107215_ = 0D;
                this.f_107217_ = 0D;
            }
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.INSTANCE;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<BlockParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet pSprites) {
            this.sprites = pSprites;
        }

        @Override
        public Particle m_6966_(BlockParticleOption pType, ClientLevel pLevel,
                                double pX, double pY, double pZ,
                                double pXSpeed, double pYSpeed, double pZSpeed) {
            BlockState blockState = pType.m_123642_();

            // Returns no particle for a state that matches either check.
            if (blockState.m_60795_() || blockState.m_60713_(Blocks.f_50110_)) {
                return null;
            }

            return new FabricParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, blockState, sprites);
        }
    }
}
