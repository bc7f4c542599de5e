/*
 * Spawns a short, client-only dust particle that takes its colour from a block state and moves
 * through a three-phase envelope: burst, float and fade. The constructor scales size and initial
 * velocity from the spawn arguments and picks a colour in applyColor. It then randomises the phase
 * lengths, peak opacity and frame offset, and moves the start point with ParticleUtil.escapeBlock.
 * Each tick m_5989_ picks the phase from the counter f_107224_ and sets f_107663_, f_107230_ and
 * the velocity fields. It then chooses a sprite frame by briefly swapping f_107224_ and f_107225_
 * around m_108339_. Provider builds one particle per request from a BlockSizeParticleOption and
 * one shared SpriteSet.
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
public class GenericDustParticle extends TextureSheetParticle {

    /**
     * Kept so that m_5989_ can choose a new frame from the same set on every tick.
     */
    private final SpriteSet sprites;
    /**
     * Both size bounds scale with the option size: initialQuadSize is 0.25 times it and
     * maxQuadSize is 0.7 times it, so size 2 gives 0.5 and 1.4.
     */
    private final float maxQuadSize;
    private final float initialQuadSize;
    /**
     * Sets the highest frame index, 19, that the per-tick swap hands to m_108339_.
     */
    private final int totalFrames = 20; // 精灵帧总数

    // 速度包络相位时长（ticks）
    private final int burstTicks;
    private final int floatTicks;
    private final int fadeTicks;

    // 最大不透明度，每次略有变化
    private final float peakAlpha;
    /**
     * Added to every phase frame before the clamp to totalFrames - 1, so particles spawned
     * together show different frames.
     */
    private final int variantOffset;

    protected GenericDustParticle(ClientLevel clientLevel, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed, float size,
                                   BlockState blockState, SpriteSet sprites) {
        super(clientLevel, x, y, z);
        this.sprites = sprites;

        // 尺寸初始化
        this.initialQuadSize = 0.25f * size;
        this.maxQuadSize = 0.7f * size;
        this.f_107663_ = this.initialQuadSize;

        // 颜色
        applyColor(blockState, clientLevel, x, y, z);

        // 速度倍率
        float sourceSpeed = (float) Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed);
        // Only the magnitude of the spawn velocity is used, never its direction. A speed of 0.005
        // counts as 1.0, 0.2 is raised to 0.5, and 3.0 stays 3.0.
        float speedMult = Math.max(0.5f, sourceSpeed > 0.01f ? sourceSpeed : 1.0f);

        // 速度包络时间段
        burstTicks = 1;
        floatTicks = 3 + this.f_107223_.m_188503_(2);
        fadeTicks  = 3 + this.f_107223_.m_188503_(2);
        // The lifetime is the sum of the three phases. With floatTicks 3 and fadeTicks 4,
        // f_107225_ is 1 + 3 + 4 = 8.
        this.f_107225_ = burstTicks + floatTicks + fadeTicks;

        // With speedMult 1 this is 0.006. The burst tick moves at this speed before any damping.
        float burstSpeed = 0.006f * speedMult;

        // 初始速度：向上爆发，带微量水平扰动
        this.f_107215_ = (this.f_107223_.m_188501_() - 0.5f) * 0.008f * speedMult;
        this.f_107216_ = burstSpeed + this.f_107223_.m_188501_() * burstSpeed * 0.3f;
        this.f_107217_ = (this.f_107223_.m_188501_() - 0.5f) * 0.008f * speedMult;

        // 无重力
        this.f_107226_ = 0.0f;

        // 最大不透明度（每粒子略有变化）
        // Ranges from 0.45 to 0.60. The fade phase starts from 0.85 of this value, so the float
        // and fade curves meet without a jump.
        this.peakAlpha = 0.45f + this.f_107223_.m_188501_() * 0.15f;
        this.f_107230_ = this.peakAlpha;

        // 随机帧偏移，使不同粒子展示不同帧
        this.variantOffset = this.f_107223_.m_188503_(5);

        // 初始旋转角归零
        this.f_107231_ = 0.0f;
        // m_5989_ sets both angle fields back to zero on every tick, so the dust never turns.
        this.f_107204_ = 0.0f;

        // escapeBlock gets the current position and the raw spawn velocity. The three entries it
        // returns are passed to m_107264_ as the new position.
        double[] pushOut = ParticleUtil.escapeBlock(clientLevel, this.f_107212_, this.f_107213_, this.f_107214_, xSpeed, ySpeed, zSpeed);
        this.m_107264_(pushOut[0], pushOut[1], pushOut[2]);
        // Copies f_107212_..f_107214_ into f_107209_..f_107211_, the same copy m_5989_ makes at
        // the start of each tick, so the two sets agree after the move.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Chooses the first frame before any tick has run.
        this.m_108339_(sprites);
    }

    /**
     * 根据方块材质和生物群系色调为灰尘粒子附加颜色
     */
    private void applyColor(BlockState blockState, ClientLevel clientLevel, double x, double y, double z) {
        // Three outcomes. A state that passes m_60795_ gets a pale gray. Otherwise a usable tint
        // decides the colour, and failing that the map colour does.
        if (blockState.m_60795_()) {
            // 空气附近，使用默认颜色
            float gray = 0.78f + this.f_107223_.m_188501_() * 0.15f;
            this.f_107227_ = gray;
            this.f_107228_ = gray;
            this.f_107229_ = gray + 0.02f;
            return;
        }

        // 尝试获取生物群系色调
        int colorTint = Minecraft.m_91087_().m_91298_().m_92577_(blockState, clientLevel, BlockPos.m_274561_(x, y, z), 0);
        // Both -1 and 0xFFFFFF have 255 in every RGB byte, so neither is used as a colour.
        if (colorTint != -1 && colorTint != 0xFFFFFF) {
            // 有色调，调整灰尘颜色
            this.f_107227_ = ((colorTint >> 16) & 0xFF) / 255.0f;
            this.f_107228_ = ((colorTint >> 8) & 0xFF) / 255.0f;
            this.f_107229_ = (colorTint & 0xFF) / 255.0f;
            // Each channel is then passed through Mth.m_14179_ with 0.5f and 0.9f, the same bounds
            // the map-colour branch uses.
            this.f_107227_ = Mth.m_14179_(0.5f, this.f_107227_, 0.9f);
            this.f_107228_ = Mth.m_14179_(0.5f, this.f_107228_, 0.9f);
            this.f_107229_ = Mth.m_14179_(0.5f, this.f_107229_, 0.9f);
        } else {
            // 使用地图颜色
            try {
                // The lookup is inside a try block, so any Exception from it falls through to the
                // gray below.
                MapColor mapColor = blockState.m_284242_(clientLevel, BlockPos.m_274561_(x, y, z));
                if (mapColor != MapColor.f_283808_) {
                    int color = mapColor.f_283871_;
                    this.f_107227_ = ((color >> 16) & 0xFF) / 255.0f;
                    this.f_107228_ = ((color >> 8) & 0xFF) / 255.0f;
                    this.f_107229_ = (color & 0xFF) / 255.0f;
                    this.f_107227_ = Mth.m_14179_(0.5f, this.f_107227_, 0.9f);
                    this.f_107228_ = Mth.m_14179_(0.5f, this.f_107228_, 0.9f);
                    this.f_107229_ = Mth.m_14179_(0.5f, this.f_107229_, 0.9f);
                    return;
                }
            } catch (Exception ignored) {
            }
            // Reached when the map colour equals MapColor.f_283808_ or the lookup threw. Unlike
            // the first branch, this gray has no extra blue.
            float gray = 0.78f + this.f_107223_.m_188501_() * 0.15f;
            this.f_107227_ = gray;
            this.f_107228_ = gray;
            this.f_107229_ = gray;
        }
    }

    @Override
    public void m_5989_() {
        // The position is copied before the tick moves the particle.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The compare uses the value before the increment, so the body runs with f_107224_ from 1
        // up to f_107225_. The phases start at age 1, so on that last tick the fade t is
        // (fadeTicks - 1) / fadeTicks.
        if (this.f_107224_++ >= this.f_107225_) {
            // On this final call the particle neither moves nor changes frame.
            this.m_107274_();
        } else {
            // X 方向微量加速
            this.f_107215_ += 0.0003f;

            // 速度包络：三相曲线
            // Phase 1 — Burst（爆发）：保持初始速度
            // Phase 2 — Float（滞空）：减速上升，几何膨胀至最大，透明度微降
            // Phase 3 — Fade（消散）：缓慢漂移，透明度在末尾加速淡出

            int phase2Start = 1 + burstTicks;
            // With floatTicks 3, phase2Start is 2 and phase3Start is 5. Age 1 is burst, ages 2 to
            // 4 are float, and age 5 onward is fade.
            int phase3Start = 1 + burstTicks + floatTicks;

            int animFrame;
            if (this.f_107224_ < phase2Start) {
                // ── Phase 1: Burst ──
                // 保持初始速度，不做额外操作
                // 尺寸取初始值与最大值的中点
                this.f_107663_ = initialQuadSize + (maxQuadSize - initialQuadSize) * 0.5f;
                this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

            } else if (this.f_107224_ < phase3Start) {
                // ── Phase 2: Float ──
                float t = (float)(this.f_107224_ - phase2Start) / floatTicks;
                // With floatTicks 3, t takes the values 0, 1/3 and 2/3, so geomT is 0.5, about
                // 0.789 and about 0.908. The first float tick matches the burst midpoint, so the
                // size does not jump.
                float decel = (float)Math.sqrt(t); // 平方根缓动
                float geomT = 0.5f + 0.5f * decel; // 1/2 至 1 插值展开
                this.f_107663_ = initialQuadSize + (maxQuadSize - initialQuadSize) * geomT;
                this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

                // 透明度微降
                this.f_107230_ = this.peakAlpha * (1.0f - t * 0.15f);

            } else {
                // ── Phase 3: Fade ──
                // 轻微膨胀
                float t = (float)(this.f_107224_ - phase3Start) / fadeTicks;
                // Quad size grows less than 4% past maxQuadSize. The alpha formula below would
                // reach 0 at t = 1, one tick after the last.
                float geomT = 1.0f + t * 0.04f;
                // The fade starts at exactly maxQuadSize, where the float curve was heading.
                this.f_107663_ = this.maxQuadSize * geomT;

                // 透明度：二次衰减淡出，在 t=1 处归零
                this.f_107230_ = this.peakAlpha * 0.85f * (1.0f - t * t);

                this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            }

            // ── 速度衰减 ──
            // Burst: 完全保持, Float: 较强衰减, Fade: 微衰减
            if (this.f_107224_ < phase2Start) {
                // 全速保持
            } else if (this.f_107224_ < phase3Start) {
                // Damping comes after the move, so it only affects the next tick. Over three float
                // ticks vertical speed keeps about 0.885 of its value and horizontal speed about
                // 0.83.
                this.f_107215_ *= 0.94D;  // 水平减速
                this.f_107216_ *= 0.96D;  // 垂直减速
                this.f_107217_ *= 0.94D;
            } else {
                this.f_107215_ *= 0.98D;  // 缓慢消散
                this.f_107216_ *= 0.99D;
                this.f_107217_ *= 0.98D;
            }

            // ── 精灵帧动画 ──
            // Burst: 帧 0, Float: 帧 1-9, Fade: 帧 10-15
            if (this.f_107224_ < phase2Start) {
                animFrame = 0;
            } else if (this.f_107224_ < phase3Start) {
                float t = (float)(this.f_107224_ - phase2Start) / floatTicks;
                // With floatTicks 3 this gives frames 1, 4 and 7. Since t stays below 1, the float
                // phase never reaches frame 10.
                animFrame = 1 + (int)(t * 9.0f); // 帧 1-9
            } else {
                float t = (float)(this.f_107224_ - phase3Start) / fadeTicks;
                // With fadeTicks 4 the t steps of 0.25 give frames 10, 11, 13 and 14.
                animFrame = 10 + (int)(t * 6.0f); // 帧 10-15
            }

            // The phases give frames 0 to 15. Adding variantOffset and clamping to 19 keeps the
            // index inside totalFrames.
            animFrame = Mth.m_14045_(animFrame, 0, 15);
            // 应用 variantOffset 使不同粒子展示不同帧
            int frameIndex = Mth.m_14045_(this.variantOffset + animFrame, 0, totalFrames - 1);
            // 临时替换 age/lifetime，以便按帧序号选取精灵
            int originalAge = this.f_107224_;
            int originalLifetime = this.f_107225_;
            // m_108339_ sees frameIndex out of the last frame index, so it draws that frame. Both
            // fields must be restored right after, or removal timing and phase tests break.
            this.f_107224_ = frameIndex;
            this.f_107225_ = totalFrames - 1;
            this.m_108339_(this.sprites);
            this.f_107224_ = originalAge;
            this.f_107225_ = originalLifetime;
            // The angles are reset on every tick after the frame change.
            this.f_107204_ = 0.0f;
            this.f_107231_ = 0.0f;
        }
    }

    @Override
    protected int m_6355_(float partialTick) {
        int baseLight = super.m_6355_(partialTick);
        // The low byte and bits 16 to 23 of the packed light are each raised to at least 96, and
        // all other bits are dropped. A base value of 0 becomes 0x600060, while 0xF000F0 is
        // unchanged.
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
         * This one set is shared by every particle this provider creates.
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
            return new GenericDustParticle(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed,
                    options.getSize(), options.getState(), this.sprites);
        }
    }
}
