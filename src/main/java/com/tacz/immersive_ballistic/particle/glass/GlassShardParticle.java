/*
 * Spawns a shard particle that shows a random piece of a given block's texture together with its
 * own sprite, thrown outward and mostly upward at a speed scaled by the length of the incoming
 * velocity. The constructor chooses the texture piece, launch velocity, size, tick budget, roll
 * and alpha. It then moves the start point with ParticleUtil.escapeBlock and copies the result
 * into the previous-position fields that m_5744_ interpolates from. m_5989_ applies gravity,
 * damping and landing each tick, and it shortens the remaining life when motion is blocked.
 * m_5744_ writes a camera-facing quad carrying two UV sets for BlockFragmentRenderType, and
 * Provider returns null for some states.
 */
package com.tacz.immersive_ballistic.particle.glass;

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
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public class GlassShardParticle extends TextureSheetParticle {
    /**
     * Roll added per tick while the shard is airborne, in [-0.125, 0.125) radians.
     */
    private final float spinSpeed;
    /**
     * Becomes true on the first tick f_107218_ is set, so the roll snap in m_5989_ happens only
     * once.
     */
    private boolean stopped = false;
    /**
     * Alpha at spawn, from 0.7 to 1.0; the fade over the last six ticks scales down from this
     * value.
     */
    private final float baseAlpha;
    /**
     * Atlas UV bounds of the shard's texture piece, fixed at construction and written as the first
     * UV set of each vertex in m_5744_.
     */
    private final float blockFragU0, blockFragV0, blockFragU1, blockFragV1;

    protected GlassShardParticle(ClientLevel level, double x, double y, double z,
                                  double xd, double yd, double zd,
                                  float sizeScale, BlockState state, SpriteSet sprites) {
        super(level, x, y, z);
        this.m_108335_(sprites);

        // Colour channels start at 1, and m_5744_ passes them with f_107230_ to every vertex.
        this.f_107227_ = 1f;
        this.f_107228_ = 1f;
        this.f_107229_ = 1f;

        // Sprite fetched for this state through the client instance; its four bounds locate the
        // texture inside the atlas.
        TextureAtlasSprite blockSprite = Minecraft.m_91087_()
                .m_91289_().m_110910_(state).m_6160_();

        float blockU0 = blockSprite.m_118409_();
        float blockV0 = blockSprite.m_118411_();
        float blockURange = blockSprite.m_118410_() - blockU0;
        float blockVRange = blockSprite.m_118412_() - blockV0;

        // Pick a random sub-rectangle of the block texture for this shard
        float fragSize = 0.4f + this.f_107223_.m_188501_() * 0.3f;
        // fragSize is 0.4 to 0.7 of the texture side, and each offset is drawn from the leftover
        // space so the piece stays inside; fragSize 0.5, for example, leaves offsets in [0, 0.5).
        float fragOffU = this.f_107223_.m_188501_() * (1f - fragSize);
        float fragOffV = this.f_107223_.m_188501_() * (1f - fragSize);

        // Converts the 0–1 fractions to atlas coordinates: with blockU0 0.25, range 0.0625, offset
        // 0.2 and size 0.5, U runs from 0.2625 to 0.29375.
        this.blockFragU0 = blockU0 + blockURange * fragOffU;
        this.blockFragV0 = blockV0 + blockVRange * fragOffV;
        this.blockFragU1 = blockFragU0 + blockURange * fragSize;
        this.blockFragV1 = blockFragV0 + blockVRange * fragSize;

        float speedMag = (float) Math.sqrt(xd * xd + yd * yd + zd * zd);
        // Launch speed scales with the input velocity's length, with a floor of 0.4; a length of
        // 0.01 or less counts as 1, so a spawn with no velocity still scatters.
        float speedMult = Math.max(0.4f, speedMag > 0.01f ? speedMag : 1.0f);

        float angle = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        // elev is measured from straight up and reaches about 99 degrees, so most shards go up or
        // sideways and only a few slightly down.
        float elev = this.f_107223_.m_188501_() * (float) Math.PI * 0.55f;
        float speed = (0.08f + this.f_107223_.m_188501_() * 0.14f) * speedMult;

        this.f_107215_ = Math.cos(angle) * Math.sin(elev) * speed;
        // The vertical part is cut to 60% and given a 0.05 lift; elev 0 with speed 0.1 gives 0.11
        // upward and no horizontal motion.
        this.f_107216_ = Math.cos(elev) * speed * 0.6f + 0.05f;
        this.f_107217_ = Math.sin(angle) * Math.sin(elev) * speed;

        // f_107226_ of 0.8 to 1.2 is multiplied by 0.05 and taken from the vertical speed each
        // tick; f_172258_ damps only the horizontal axes, while vertical speed uses 0.98.
        this.f_107226_ = 0.8f + this.f_107223_.m_188501_() * 0.4f;
        this.f_172258_ = 0.92f;

        // Before sizeScale this is 0.06 to 0.13; the render loop multiplies the ±1 corners by
        // m_5902_.
        this.f_107663_ = (0.06f + this.f_107223_.m_188501_() * 0.07f) * sizeScale;

        // Tick budget of 15 to 34, which m_5989_ can lower when motion is blocked.
        this.f_107225_ = 15 + this.f_107223_.m_188503_(20);

        // The previous roll is set equal to the random start so the first frame's interpolation
        // does not jump.
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.25f;

        this.baseAlpha = 0.7f + this.f_107223_.m_188501_() * 0.3f;
        this.f_107230_ = baseAlpha;

        // escapeBlock takes the spawn point and the incoming velocity and returns three
        // coordinates that replace the start position.
        double[] escaped = ParticleUtil.escapeBlock(
                level, this.f_107212_, this.f_107213_, this.f_107214_, xd, yd, zd);
        this.m_107264_(escaped[0], escaped[1], escaped[2]);

        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
    }

    /**
     * Sets the three colour channels from the block. It first uses the tint lookup at this
     * position with index 0 unless the result is -1 or 0xFFFFFF. Next it tries the state's
     * MapColor unless that is MapColor.f_283808_, shifting each channel by up to ±0.04 and
     * clamping it to 0–1. Otherwise it uses a random gray of 0.75 to 1.0, which also covers any
     * exception thrown during the MapColor step.
     */
    private void applyBlockColor(BlockState state, ClientLevel level,
                                  double x, double y, double z) {
        int tint = Minecraft.m_91087_().m_91298_()
                .m_92577_(state, level,
                        BlockPos.m_274561_(x, y, z), 0);
        if (tint != -1 && tint != 0xFFFFFF) {
            // Unpacks 0xRRGGBB: 0x48B518 gives 72/255, 181/255 and 24/255.
            this.f_107227_ = ((tint >> 16) & 0xFF) / 255.0f;
            this.f_107228_ = ((tint >> 8) & 0xFF) / 255.0f;
            this.f_107229_ = (tint & 0xFF) / 255.0f;
            return;
        }

        try {
            MapColor mapColor =
                    state.m_284242_(level, BlockPos.m_274561_(x, y, z));
            if (mapColor != MapColor.f_283808_) {
                int color = mapColor.f_283871_;
                this.f_107227_ = ((color >> 16) & 0xFF) / 255.0f;
                this.f_107228_ = ((color >> 8) & 0xFF) / 255.0f;
                this.f_107229_ = (color & 0xFF) / 255.0f;
                this.f_107227_ = Mth.m_14036_(this.f_107227_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
                this.f_107228_ = Mth.m_14036_(this.f_107228_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
                this.f_107229_ = Mth.m_14036_(this.f_107229_ + (this.f_107223_.m_188501_() - 0.5f) * 0.08f, 0f, 1f);
                return;
            }
        } catch (Exception ignored) {}

        float shade = 0.75f + this.f_107223_.m_188501_() * 0.25f;
        this.f_107227_ = shade;
        this.f_107228_ = shade;
        this.f_107229_ = shade;
    }

    @Override
    public void m_5989_() {
        // The position before moving is stored so the blocked tests below and the render
        // interpolation can compare against it.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The test uses the value before the increment, so the shard moves for f_107225_ ticks and
        // m_107274_ runs on the next one.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // Gravity: with f_107226_ at 1.0, this takes 0.05 from the vertical speed each tick.
        this.f_107216_ -= this.f_107226_ * 0.05f;

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Blocked on some axis while still moving: expire shortly
        if ((Math.abs(this.f_107215_) > 0.001 && Math.abs(this.f_107212_ - this.f_107209_) < 0.0001) ||
            (Math.abs(this.f_107217_) > 0.001 && Math.abs(this.f_107214_ - this.f_107211_) < 0.0001) ||
            (Math.abs(this.f_107216_) > 0.001 && Math.abs(this.f_107213_ - this.f_107210_) < 0.0001 && !this.f_107218_)) {
            // Ends life three ticks from now, and min keeps an end that is already sooner. The
            // vertical test is skipped while f_107218_ is set, so a landed shard is not cut short
            // by it.
            this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 3);
        }

        // Damping comes after the blocked test because that test reads the velocity that was
        // actually used for the move.
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= 0.98f;
        this.f_107217_ *= this.f_172258_;

        // Saves the roll before it changes so m_5744_ can interpolate between the two values.
        this.f_107204_ = this.f_107231_;

        if (this.f_107218_) {
            if (!stopped) {
                stopped = true;
                // Snap the roll to the nearest right angle on landing
                this.f_107231_ = Math.round(this.f_107231_ / (float) (Math.PI / 2)) * (float) (Math.PI / 2);
            }
            // Once landed, all velocity is zeroed each tick, which cancels the gravity added at
            // the start of the next tick before it accumulates.
            this.f_107215_ = 0;
            this.f_107217_ = 0;
            this.f_107216_ = 0;
        } else {
            this.f_107231_ += spinSpeed;
        }

        // Fades alpha linearly over the final six ticks; with f_107225_ at 20 and f_107224_ at 17,
        // alpha is baseAlpha*3/6. After a blocked test sets the end three ticks away, alpha drops
        // straight to half.
        if (this.f_107224_ > this.f_107225_ - 6) {
            this.f_107230_ = baseAlpha * ((this.f_107225_ - this.f_107224_) / 6f);
        }
    }

    /**
     * Builds one quad. Its centre is interpolated between the previous and current positions by
     * partialTicks and made relative to the camera. The ±1 corners are turned by the camera
     * rotation plus the interpolated roll, then scaled and moved to that centre.
     */
    @Override
    public void m_5744_(VertexConsumer vertexconsumer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.m_90583_();
        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camPos.m_7096_());
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camPos.m_7098_());
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camPos.m_7094_());

        Quaternionf quat;
        // With a roll of exactly zero the camera quaternion is used directly; otherwise it is
        // copied first, because rotateZ changes the quaternion in place.
        if (f_107231_ == 0.0F) {
            quat = camera.m_253121_();
        } else {
            quat = new Quaternionf(camera.m_253121_());
            quat.rotateZ(Mth.m_14179_(partialTicks, f_107204_, f_107231_));
        }

        Vector3f[] verts = new Vector3f[]{
                new Vector3f(-1.0f, -1.0f, 0.0f),
                new Vector3f(-1.0f, 1.0f, 0.0f),
                new Vector3f(1.0f, 1.0f, 0.0f),
                new Vector3f(1.0f, -1.0f, 0.0f)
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

        // Both UV tables follow the corner order of verts, so corner (-1,-1) gets block U1/V1 and
        // sprite U1/V1.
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

        int light = this.m_6355_(partialTicks);

        // Each vertex carries the block fragment UV plus the particle sprite UV
        BufferVertexConsumer bvc = (BufferVertexConsumer) vertexconsumer;
        for (int i = 0; i < 4; i++) {
            Vector3f v = verts[i];
            bvc.m_5483_(v.x(), v.y(), v.z());
            bvc.m_7421_(blockUVs[i][0], blockUVs[i][1]);
            // The sprite U and V are written as two extra floats at 0 and 4 through the
            // BufferVertexConsumer cast, so the consumer passed in must be that type. The order of
            // these calls sets the per-vertex layout the buffer must expect.
            bvc.m_5832_(0, partUVs[i][0]);
            bvc.m_5832_(4, partUVs[i][1]);
            bvc.m_5751_();
            bvc.m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_);
            bvc.m_85969_(light);
            // Every corner gets the same fixed upward normal.
            bvc.m_5601_(0.0F, 1.0F, 0.0F);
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
                                       double x, double y, double z, double xd, double yd, double zd) {
            BlockState state = options.getState();
            // Returns null, spawning nothing, for states where m_60795_ is true or that are
            // Blocks.f_50110_; otherwise the option's size becomes sizeScale.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50110_)) return null;
            return new GlassShardParticle(level, x, y, z, xd, yd, zd,
                    options.getSize(), state, sprites);
        }
    }
}
