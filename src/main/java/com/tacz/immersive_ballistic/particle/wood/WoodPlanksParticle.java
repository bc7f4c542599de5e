/*
 * Spawns and animates a client-side splinter particle for a broken block. The Provider filters the
 * requested block state and builds the particle. The constructor cuts a random sub-rectangle from
 * that block's particle texture, picks a launch velocity scaled by the incoming speed and a random
 * start roll, then moves the spawn point out of any block collision. Each tick applies gravity,
 * moves, cuts the remaining life short when an axis is blocked, damps velocity, and either spins
 * in the air or snaps to a quarter turn once grounded. Rendering draws a camera-facing quad that
 * carries both block-atlas and particle-sprite UVs.
 */
package com.tacz.immersive_ballistic.particle.wood;

import com.mojang.blaze3d.vertex.BufferVertexConsumer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.immersive_ballistic.particle.BlockFragmentRenderType;
import com.tacz.immersive_ballistic.particle.ParticleUtil;
import com.tacz.immersive_ballistic.particle.options.BlockSizeParticleOption;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 木板颗粒 —— 模拟木块被击碎后裂开的木板碎片。
 * <p>
 * 每个颗粒向随机方向喷射为散开的抛物线，空中随机翻滚，
 * 落地后角度吸附到最近的 90° 倍数并停下。
 * 通过 BlockFragmentRenderType 使用地形图集和顶点光照渲染。
 */
@OnlyIn(Dist.CLIENT)
public class WoodPlanksParticle extends TextureSheetParticle {
    /**
     * Roll added per airborne tick, drawn from (r - 0.5) * 0.15, so between -0.075 and 0.075
     * radians in either direction.
     */
    private final float spinSpeed;
    /**
     * Set on the first grounded tick so the quarter-turn snap runs once; later grounded ticks only
     * zero velocity.
     */
    private boolean stopped = false;

    //方块自身纹理中随机截取的一块子区域 UV（地形图集坐标）
    private final float blockFragU0;
    private final float blockFragV0;
    private final float blockFragU1;
    private final float blockFragV1;

    protected WoodPlanksParticle(ClientLevel level, double x, double y, double z,
                                 double xd, double yd, double zd, float sizeScale,
                                 BlockState state, SpriteSet sprites) {
        super(level, x, y, z);
        this.m_108335_(sprites);
        // All colour channels are 1, so both textures are drawn untinted.
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;

        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91289_().m_110910_(state).m_6160_();
        //在方块粒子纹理内随机截取一块子区域
        float blockU0 = sprite.m_118409_();
        float blockV0 = sprite.m_118411_();
        float blockURange = sprite.m_118410_() - blockU0;
        float blockVRange = sprite.m_118412_() - blockV0;
        // The fragment covers 0.4 to 0.7 of the sprite's width and height. The offset stays within
        // 1 - fragSize, so the rectangle never leaves the sprite. Example: fragSize 0.5 with r =
        // 0.6 gives offset 0.3, spanning 0.3 to 0.8 of the range.
        float fragSize = 0.4F + this.f_107223_.m_188501_() * 0.3F;
        float fragOffU = this.f_107223_.m_188501_() * (1.0F - fragSize);
        float fragOffV = this.f_107223_.m_188501_() * (1.0F - fragSize);
        this.blockFragU0 = blockU0 + blockURange * fragOffU;
        this.blockFragV0 = blockV0 + blockVRange * fragOffV;
        this.blockFragU1 = this.blockFragU0 + blockURange * fragSize;
        this.blockFragV1 = this.blockFragV0 + blockVRange * fragSize;

        // 初速度：随机方向喷射，速度随输入速度缩放
        float speedMag = (float) Math.sqrt(xd * xd + yd * yd + zd * zd);
        // A near-zero input speed counts as 1, and the result is at least 0.3. Example: input 0
        // gives 1, 0.1 gives 0.3, 2 gives 2.
        float speedMult = Math.max(0.3F, speedMag > 0.01F ? speedMag : 1.0F);

        float angle = this.f_107223_.m_188501_() * (float) (Math.PI * 2F);
        // Elevation runs from straight up (0) to horizontal (π/2), so cos is never negative. The
        // extra 0.05 upward therefore makes every fragment start rising.
        float elev = this.f_107223_.m_188501_() * (float) Math.PI * 0.5F;
        float speed = (0.07F + this.f_107223_.m_188501_() * 0.12F) * speedMult;
        this.f_107215_ = Math.cos(angle) * Math.sin(elev) * speed;
        this.f_107216_ = Math.cos(elev) * speed * 0.5D + 0.05F;
        this.f_107217_ = Math.sin(angle) * Math.sin(elev) * speed;

        //重力、摩擦、尺寸与寿命
        this.f_107226_ = 0.85F + this.f_107223_.m_188501_() * 0.35F;
        this.f_172258_ = 0.93F;
        this.f_107663_ = (0.3F + this.f_107223_.m_188501_() * 0.2F) * sizeScale;
        // Lifetime 20 to 39 ticks, since the bound of 20 yields 0 to 19.
        this.f_107225_ = 20 + this.f_107223_.m_188503_(20);

        // 初始朝向随机（空中翻滚的起点）
        this.f_107231_ = this.f_107223_.m_188501_() * (float) Math.PI * 2F;
        // Previous roll matches the start roll so the first frame does not interpolate from zero.
        this.f_107204_ = this.f_107231_;
        // 翻滚速度较慢
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.15F;

        this.f_107230_ = 1.0F;
        //若生成在方块碰撞体内，将其移出
        double[] escaped = ParticleUtil.escapeBlock(level, this.f_107212_, this.f_107213_, this.f_107214_, xd, yd, zd);
        this.m_107264_(escaped[0], escaped[1], escaped[2]);
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
    }

    @Override
    public void m_5989_() {
        // Previous position must be saved before moving so render can interpolate across this
        // tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            //重力
            this.f_107216_ -= this.f_107226_ * 0.05F;

            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

            //有速度却未移动，视为撞上方块，缩短剩余寿命
            boolean xCol = Math.abs(this.f_107215_) > 1.0E-3D && Math.abs(this.f_107212_ - this.f_107209_) < 1.0E-4D;
            boolean zCol = Math.abs(this.f_107217_) > 1.0E-3D && Math.abs(this.f_107214_ - this.f_107211_) < 1.0E-4D;
            boolean yCol = Math.abs(this.f_107216_) > 1.0E-3D && Math.abs(this.f_107213_ - this.f_107210_) < 1.0E-4D && !this.f_107218_;

            if (xCol || zCol || yCol) {
                // min only ever shortens life. Example: age 10 and lifetime 30 become lifetime 13.
                this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 3);
            }

            // Damping comes after the move: horizontal uses the 0.93 friction, vertical a fixed
            // 0.98.
            this.f_107215_ *= this.f_172258_;
            this.f_107216_ *= 0.98F;
            this.f_107217_ *= this.f_172258_;

            //记录上一刻角度用于渲染插值
            this.f_107204_ = this.f_107231_;
            if (this.f_107218_) {
                //着地：角度吸附到最近的 90° 倍数，随后停止运动
                if (!this.stopped) {
                    this.stopped = true;
                    // Example: roll 2.0 / 1.571 ≈ 1.27, which rounds to 1, giving π/2.
                    this.f_107231_ = Math.round(this.f_107231_ / (float) (Math.PI / 2D)) * (float) (Math.PI / 2D);
                }
                // Zeroing on every grounded tick cancels the gravity added before each move, so
                // the fragment stays put.
                this.f_107215_ = 0.0D;
                this.f_107217_ = 0.0D;
                this.f_107216_ = 0.0D;
            } else {
                this.f_107231_ += this.spinSpeed;
            }

            // Alpha falls over the last ticks as (lifetime - age) / 5. Example: lifetime 30, age
            // 27 gives 0.6. A collision that cuts lifetime to age + 3 drops alpha straight to 0.6.
            if (this.f_107224_ > this.f_107225_ - 5) {
                this.f_107230_ = (this.f_107225_ - this.f_107224_) / 5.0F;
            }
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.m_90583_();
        // Interpolated position, made relative to the camera.
        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cam.m_7096_());
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cam.m_7098_());
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cam.m_7094_());

        Quaternionf quat;
        if (this.f_107231_ == 0.0F) {
            //未滚动时直接用相机旋转，避免每帧构造新四元数
            quat = camera.m_253121_();
        } else {
            // Copied because rotateZ changes the quaternion in place, which would otherwise alter
            // the camera's own rotation.
            quat = new Quaternionf(camera.m_253121_());
            quat.rotateZ(Mth.m_14179_(partialTicks, this.f_107204_, this.f_107231_));
        }

        // Corners of a unit quad in this order: each is rotated, scaled and moved to the particle,
        // then paired by index with the UV arrays below.
        Vector3f[] verts = new Vector3f[]{
                new Vector3f(-1.0F, -1.0F, 0.0F),
                new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, -1.0F, 0.0F)
        };
        float size = this.m_5902_(partialTicks);
        for (int i = 0; i < 4; ++i) {
            Vector3f v = verts[i];
            v.rotate(quat);
            v.mul(size);
            v.add(px, py, pz);
        }

        float partU0 = this.m_5970_();
        float partU1 = this.m_5952_();
        float partV0 = this.m_5951_();
        float partV1 = this.m_5950_();

        // Vertex (-1,-1) takes (U1,V1), and so on around the quad, in the same corner order for
        // both UV sets.
        float[][] blockUVs = {{this.blockFragU1, this.blockFragV1}, {this.blockFragU1, this.blockFragV0},
                {this.blockFragU0, this.blockFragV0}, {this.blockFragU0, this.blockFragV1}};
        float[][] partUVs = {{partU1, partV1}, {partU1, partV0}, {partU0, partV0}, {partU0, partV1}};

        //光照
        int lightColor = this.m_6355_(partialTicks);
        // The cast requires the buffer supplied for this render type to be a BufferVertexConsumer;
        // any other buffer throws ClassCastException.
        BufferVertexConsumer bvc = (BufferVertexConsumer) buffer;
        for (int i = 0; i < 4; ++i) {
            Vector3f v = verts[i];
            //位置、方块图集 UV，随后把颗粒自身纹理 UV 作为两个 float 写入下一个顶点元素，再写颜色、光照、法线
            bvc.m_5483_(v.x(), v.y(), v.z());
            bvc.m_7421_(blockUVs[i][0], blockUVs[i][1]);
            // Offsets 0 and 4 are byte positions of two consecutive floats within the current
            // element.
            bvc.m_5832_(0, partUVs[i][0]);
            bvc.m_5832_(4, partUVs[i][1]);
            bvc.m_5751_();
            bvc.m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_);
            bvc.m_85969_(lightColor);
            // Every vertex gets the same upward normal, whatever the roll.
            bvc.m_5601_(0.0F, 1.0F, 0.0F);
            bvc.m_5752_();
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        // The render type decides which buffer render() receives, and so which cast succeeds.
        return BlockFragmentRenderType.INSTANCE;
    }

    /**
     * 木板颗粒 Provider —— 空气或移动中的活塞返回 null，其余方块生成 WoodPlanksParticle。
     */
    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<BlockSizeParticleOption> {
        /**
         * One sprite set shared by every particle this provider creates.
         */
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(BlockSizeParticleOption options, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            BlockState state = options.getState();
            // Excluded states return null, so no particle is made for them.
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_50110_)) {
                // The option's size multiplies the random quad size picked in the constructor.
                return new WoodPlanksParticle(level, x, y, z, xd, yd, zd, options.getSize(), state, this.sprites);
            }
            return null;
        }
    }
}
