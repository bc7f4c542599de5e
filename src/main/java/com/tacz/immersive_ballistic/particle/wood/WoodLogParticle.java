/*
 * Creates a flat chip that shows a random square of a block state's texture; it flies up and out,
 * spins and falls. Once f_107218_ is set, the chip stops and its angle snaps to a right angle. The
 * constructor picks the texture region, launch and lifetime, and moves the start point with
 * ParticleUtil.escapeBlock. m_5989_ moves the chip, shortens its life when an axis stops
 * progressing, and fades f_107230_ near the end. m_5744_ writes a camera-facing quad carrying both
 * the block UVs and this particle's sprite UVs for BlockFragmentRenderType; Provider spawns
 * nothing for states that pass either of two checks.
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

@OnlyIn(Dist.CLIENT)
public class WoodLogParticle extends TextureSheetParticle {
    /**
     * Drawn once in [-0.075, 0.075); added to f_107231_ each tick while the chip is moving.
     */
    private final float spinSpeed;
    /**
     * Set on the first tick f_107218_ is seen, so the angle snap runs only once.
     */
    private boolean stopped = false;

    /**
     * Atlas corners of the square region this chip shows; fixed at construction.
     */
    private final float blockFragU0, blockFragV0, blockFragU1, blockFragV1;

    protected WoodLogParticle(ClientLevel level, double x, double y, double z,
                               double xd, double yd, double zd, float sizeScale,
                               BlockState state, SpriteSet sprites) {
        super(level, x, y, z);

        this.m_108335_(sprites);
        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;


        // The four bounds of blockSprite give the origin and extent of the region the fragment is
        // cut from.
        TextureAtlasSprite blockSprite = Minecraft.m_91087_().m_91289_().m_110910_(state).m_6160_();
        float blockU0 = blockSprite.m_118409_();
        float blockV0 = blockSprite.m_118411_();
        float blockURange = blockSprite.m_118410_() - blockU0;
        float blockVRange = blockSprite.m_118412_() - blockV0;
        // The fragment covers 40–70% of the sprite per side, and the offset keeps it inside. For
        // example, fragSize 0.5 and a random 0.6 give offset 0.3, so the fragment spans 0.3 to 0.8
        // of the range.
        float fragSize = 0.4f + f_107223_.m_188501_() * 0.3f;

        float fragOffU = f_107223_.m_188501_() * (1.0f - fragSize);
        float fragOffV = f_107223_.m_188501_() * (1.0f - fragSize);
        this.blockFragU0 = blockU0 + blockURange * fragOffU;
        this.blockFragV0 = blockV0 + blockVRange * fragOffV;
        this.blockFragU1 = this.blockFragU0 + blockURange * fragSize;
        this.blockFragV1 = this.blockFragV0 + blockVRange * fragSize;

        float speedMag = (float) Math.sqrt(xd * xd + yd * yd + zd * zd);
        // Same scaling as the launch magnitude, but the floor is 0.3.
        float speedMult = Math.max(0.3f, speedMag > 0.01f ? speedMag : 1.0f);
        float angle = f_107223_.m_188501_() * (float) (Math.PI * 2);
        // The angle from vertical reaches at most 0.5π, so the vertical term is never negative,
        // and a fixed 0.04 is added on top.
        float elev = f_107223_.m_188501_() * (float) Math.PI * 0.5f;
        float speed = (0.06f + f_107223_.m_188501_() * 0.10f) * speedMult;
        this.f_107215_ = Math.cos(angle) * Math.sin(elev) * speed;
        this.f_107216_ = Math.cos(elev) * speed * 0.5 + 0.04f;
        this.f_107217_ = Math.sin(angle) * Math.sin(elev) * speed;
        this.f_107226_ = 0.9f + f_107223_.m_188501_() * 0.4f;
        this.f_172258_ = 0.930f;
        // f_107663_ is 0.28–0.44 times sizeScale; life is 20 to 39 ticks.
        this.f_107663_ = (0.28f + f_107223_.m_188501_() * 0.16f) * sizeScale;
        this.f_107225_ = 20 + f_107223_.m_188503_(20);
        this.f_107231_ = f_107223_.m_188501_() * (float) (Math.PI * 2);
        // Both angle fields start equal, so the first frame does not swing from zero.
        this.f_107204_ = this.f_107231_;
        this.spinSpeed = (f_107223_.m_188501_() - 0.5f) * 0.15f;
        this.f_107230_ = 1.0f;
        // The first three entries of the result are the adjusted start. The pre-move copies are
        // then synced to it; otherwise the first frame would interpolate from the unadjusted
        // point.
        double[] escaped = ParticleUtil.escapeBlock(level, this.f_107212_, this.f_107213_, this.f_107214_, xd, yd, zd);
        this.m_107264_(escaped[0], escaped[1], escaped[2]);
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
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

        this.f_107216_ -= this.f_107226_ * 0.05f;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        // An axis counts as blocked when it still has more than 0.001 of motion but its position
        // changed by less than 0.0001. The !f_107218_ test joins only the vertical check, because
        // && binds tighter than ||.
        if ((Math.abs(this.f_107215_) > 0.001 && Math.abs(this.f_107212_ - this.f_107209_) < 0.0001)
                || (Math.abs(this.f_107217_) > 0.001 && Math.abs(this.f_107214_ - this.f_107211_) < 0.0001)
                || (Math.abs(this.f_107216_) > 0.001 && Math.abs(this.f_107213_ - this.f_107210_) < 0.0001) && !this.f_107218_) {
            // Blocking leaves at most three more ticks; Math.min keeps an earlier, shorter
            // deadline.
            this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 3);
        }
        this.f_107215_ *= this.f_172258_;
        // Vertical damping is a fixed 0.98, weaker than the 0.93 applied to the other two axes.
        this.f_107216_ *= 0.98f;
        this.f_107217_ *= this.f_172258_;
        // The previous angle is stored before any change, so m_5744_ interpolates this tick's
        // rotation, including the snap.
        this.f_107204_ = this.f_107231_;
        if (this.f_107218_) {
            if (!stopped) {
                stopped = true;
                // Rounds to the nearest multiple of π/2. For example, 1.0 rad / 1.571 ≈ 0.64,
                // which rounds to 1 and gives ≈ 1.571.
                this.f_107231_ = Math.round(this.f_107231_ / (float) (Math.PI / 2)) * (float) (Math.PI / 2);
            }
            // Motion is zeroed on every tick that f_107218_ holds.
            this.f_107215_ = 0;
            this.f_107217_ = 0;
            this.f_107216_ = 0;
        } else {
            this.f_107231_ += this.spinSpeed;
        }

        // f_107230_ fades over the last five ticks. With life 30, counter 27 gives 3/5 = 0.6, and
        // counter 30 gives 0. A life cut to three ticks ahead starts straight at 0.6.
        if (this.f_107224_ > this.f_107225_ - 5) {
            this.f_107230_ = (this.f_107225_ - this.f_107224_) / 5.0f;
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.m_90583_();
        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camPos.m_7096_());
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camPos.m_7098_());
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camPos.m_7094_());

        Quaternionf quat;
        // At angle exactly 0 the camera's quaternion is used as is; otherwise a copy is rotated,
        // so the camera's own value stays unchanged.
        if (this.f_107231_ == 0.0f) {
            quat = camera.m_253121_();
        } else {
            quat = new Quaternionf(camera.m_253121_());
            quat.rotateZ(Mth.m_14179_(partialTicks, this.f_107204_, this.f_107231_));
        }

        // Unit-square corners; each is rotated, scaled by m_5902_ and moved to the camera-relative
        // position.
        Vector3f[] verts = {
                new Vector3f(-1.0f, -1.0f, 0.0f),
                new Vector3f(-1.0f,  1.0f, 0.0f),
                new Vector3f( 1.0f,  1.0f, 0.0f),
                new Vector3f( 1.0f, -1.0f, 0.0f)
        };

        float size = this.m_5902_(partialTicks);
        for (Vector3f v : verts) {
            v.rotate(quat);
            v.mul(size);
            v.add(px, py, pz);
        }

        float partU0 = this.m_5970_();
        float partU1 = this.m_5952_();
        float partV0 = this.m_5951_();
        float partV1 = this.m_5950_();

        // Both UV tables follow the corner order of verts, so corner (-1, -1) takes U1/V1 from
        // each table.
        float[][] blockUVs = {
                {blockFragU1, blockFragV1},
                {blockFragU1, blockFragV0},
                {blockFragU0, blockFragV0},
                {blockFragU0, blockFragV1}
        };

        float[][] partUVs = {
                {partU1, partV1},
                {partU1, partV0},
                {partU0, partV0},
                {partU0, partV1}
        };

        // Light comes from m_6355_ rather than the fixed value the spark uses.
        int light = this.m_6355_(partialTicks);

        // The cast throws ClassCastException if the buffer is not a BufferVertexConsumer, which
        // the raw element writes need.
        BufferVertexConsumer bvc = (BufferVertexConsumer) buffer;
        for (int i = 0; i < 4; i++) {
            Vector3f v = verts[i];
            bvc.m_5483_(v.x(), v.y(), v.z());
            bvc.m_7421_(blockUVs[i][0], blockUVs[i][1]);
            // particle sprite UVs are written raw into the next vertex element
            bvc.m_5832_(0, partUVs[i][0]);
            bvc.m_5832_(4, partUVs[i][1]);
            bvc.m_5751_();
            bvc.m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_);
            bvc.m_85969_(light);
            bvc.m_5601_(0.0f, 1.0f, 0.0f);
            bvc.m_5752_();
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return BlockFragmentRenderType.INSTANCE;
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
            BlockState state = options.getState();
            // Either check makes the Provider return null, so no particle is created.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50110_)) {
                return null;
            }
            return new WoodLogParticle(level, x, y, z, xd, yd, zd, options.getSize(), state, this.sprites);
        }
    }
}
