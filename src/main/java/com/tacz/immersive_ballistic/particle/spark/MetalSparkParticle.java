/*
 * Creates a short-lived spark that leaves in a random, upward-leaning direction, loses speed and
 * drops each tick, and is drawn as a quad stretched along its motion. The constructor scales the
 * launch by the magnitude of the incoming xd/yd/zd. m_5989_ moves the spark and sets f_107663_ and
 * the three values f_107227_–f_107229_ for the current fraction of its life. m_5744_ reads those
 * values and places the quad between the copy f_107209_–f_107211_ taken before the move and the
 * current f_107212_–f_107214_. Provider builds one spark per call, passing its shared SpriteSet.
 */
package com.tacz.immersive_ballistic.particle.spark;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.immersive_ballistic.particle.TranslucentParticleRenderType;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public class MetalSparkParticle extends TextureSheetParticle {
    /**
     * Drawn once in [3, 8); multiplies f_107663_ to set the half-length of the stretched quad in
     * m_5744_.
     */
    private final float sparkLength;
    /**
     * Drawn once in [0.08, 0.13); m_5989_ recomputes f_107663_ from it every tick, so the size
     * curve never builds on the previous tick's result.
     */
    private final float baseQuadSize;

    protected MetalSparkParticle(ClientLevel level, double x, double y, double z,
                                  double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z);

        float speedMag = (float) Math.sqrt(xd * xd + yd * yd + zd * zd);
        // Input magnitude scales the launch; a magnitude of 0.01 or less counts as 1, and the
        // result is at least 0.5. For example, magnitude 0.2 gives 0.5 and magnitude 2.0 gives
        // 2.0.
        float speedMult = Math.max(0.5f, speedMag > 0.01f ? speedMag : 1.0f);

        // Azimuth covers the full circle. The angle from vertical stays below 0.4π, so the
        // cos(elevAngle) term is positive and every spark starts upward.
        float angle = f_107223_.m_188501_() * (float) (Math.PI * 2);
        float elevAngle = f_107223_.m_188501_() * (float) Math.PI * 0.4f;
        float speed = (0.06f + f_107223_.m_188501_() * 0.14f) * speedMult;

        // Horizontal parts get 0.35 of speed; the vertical part gets 0.25 of speed plus a fixed
        // lift of 0.03·speedMult. For example, speed 0.1 at elevation 0 gives 0.025 + 0.03 = 0.055
        // upward and nothing sideways.
        this.f_107215_ = Math.cos(angle) * Math.sin(elevAngle) * speed * 0.35f;
        this.f_107216_ = Math.cos(elevAngle) * speed * 0.25 + 0.03f * speedMult;
        this.f_107217_ = Math.sin(angle) * Math.sin(elevAngle) * speed * 0.35f;

        // Each axis is offset by up to ±0.05, so sparks spawned at one point start apart.
        this.f_107212_ += (f_107223_.m_188501_() - 0.5f) * 0.1f;
        this.f_107213_ += (f_107223_.m_188501_() - 0.5f) * 0.1f;
        this.f_107214_ += (f_107223_.m_188501_() - 0.5f) * 0.1f;

        // m_5989_ multiplies this value, in [0.6, 1.0), by 0.04 and subtracts the product from
        // f_107216_ each tick.
        this.f_107226_ = 0.6f + f_107223_.m_188501_() * 0.4f;
        this.f_172258_ = 0.95f;
        this.baseQuadSize = 0.08f + f_107223_.m_188501_() * 0.05f;
        this.f_107663_ = this.baseQuadSize;
        this.sparkLength = 3.0f + f_107223_.m_188501_() * 5.0f;
        // Life of 5 to 12 ticks. m_5989_ removes the particle once the counter f_107224_ reaches
        // this value.
        this.f_107225_ = 5 + f_107223_.m_188503_(8);

        this.f_107227_ = 1.0f;
        this.f_107228_ = 1.0f;
        this.f_107229_ = 1.0f;
        this.f_107230_ = 1.0f;

        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        // Copied before the move so that m_5744_ can interpolate across this tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The post-increment compares the old count, so a life of 5 gives five moving ticks and
        // removal on the sixth call.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // The pull is applied before m_6257_ and the 0.95 damping after it, so each move uses the
        // freshly pulled value.
        this.f_107216_ -= this.f_107226_ * 0.04f;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;

        // Because the counter is already incremented, t runs from 1/f_107225_ up to exactly 1 on
        // the last moving tick.
        float t = (float) this.f_107224_ / this.f_107225_;
        // Each phase maps t to p in [0, 1) and passes endpoints to m_14179_ that match at the
        // boundaries (0.5 for f_107229_ at 0.3; 0.65 and 0.1 at 0.7), so the values don't jump
        // between phases. f_107227_ stays 1 throughout.
        if (t < 0.3f) {
            float p = t / 0.3f;
            this.f_107227_ = 1.0f;
            this.f_107228_ = 1.0f;
            this.f_107229_ = Mth.m_14179_(p, 1.0f, 0.5f);
        } else if (t < 0.7f) {
            float p = (t - 0.3f) / 0.4f;
            this.f_107227_ = 1.0f;
            this.f_107228_ = Mth.m_14179_(p, 1.0f, 0.65f);
            this.f_107229_ = Mth.m_14179_(p, 0.5f, 0.1f);
        } else {
            float p = (t - 0.7f) / 0.3f;
            this.f_107227_ = 1.0f;
            this.f_107228_ = Mth.m_14179_(p, 0.65f, 0.4f);
            this.f_107229_ = Mth.m_14179_(p, 0.1f, 0.0f);
        }

        // Size grows from 0.6× to 1.2× baseQuadSize over the first fifth of life, then shrinks
        // quadratically to 0 at t = 1. For example, t = 0.6 gives shrinkT 0.5 and 1.2 · 0.75 =
        // 0.9× base.
        if (t < 0.2f) {
            this.f_107663_ = this.baseQuadSize * (0.6f + (t / 0.2f) * 0.6f);
        } else {
            float shrinkT = (t - 0.2f) / 0.8f;
            this.f_107663_ = this.baseQuadSize * 1.2f * (1.0f - shrinkT * shrinkT);
        }

        this.f_107230_ = 1.0f;

        // When f_107218_ is set after the move, the spark is removed at once.
        if (this.f_107218_) {
            this.m_107274_();
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Camera-relative position, interpolated by partialTicks between the pre-move copy and the
        // current value.
        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camera.m_90583_().f_82479_);
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camera.m_90583_().f_82480_);
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camera.m_90583_().f_82481_);

        float vx = (float) this.f_107215_;
        float vy = (float) this.f_107216_;
        float vz = (float) this.f_107217_;
        float vLen = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);

        // With almost no motion there is no direction to stretch along, so the superclass quad is
        // drawn instead. This also keeps the normalisation below from dividing by a near-zero
        // length.
        if (vLen < 0.0005f) {
            super.m_5744_(buffer, camera, partialTicks);
            return;
        }

        vx /= vLen;
        vy /= vLen;
        vz /= vLen;

        // Stretch grows with speed up to a cap: the factor is 0.4 at vLen 0.05 and 1 from 0.125
        // upward. For example, f_107663_ 0.1 with sparkLength 5 at full factor gives a half-length
        // of 0.5.
        float stretchLen = this.f_107663_ * this.sparkLength * Math.min(1.0f, vLen * 8.0f);
        float width = this.f_107663_ * 0.6f;


        Vector3f forward = new Vector3f(vx, vy, vz);
        Vector3f toCamera = new Vector3f(-px, -py, -pz);
        float toCamLen = toCamera.length();
        if (toCamLen > 0.001f) {
            toCamera.div(toCamLen);
        }

        Vector3f right = new Vector3f();
        // right is perpendicular to both the motion and the line to the camera, so the streak lies
        // along its motion with its wide side toward the viewer.
        forward.cross(toCamera, right);

        // When the motion points straight at or away from the camera, the cross product vanishes;
        // crossing with world up gives a side vector instead.
        if (right.lengthSquared() < 0.0001f) {
            right.set(0, 1, 0);
            forward.cross(right, right);
        }
        right.normalize();

        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();

        // full brightness
        int light = 15728880;

        float hx = forward.x() * stretchLen;
        float hy = forward.y() * stretchLen;
        float hz = forward.z() * stretchLen;

        float wx = right.x() * width;
        float wy = right.y() * width;
        float wz = right.z() * width;


        // Tail vertices, behind the centre, use 0.85, 0.75 and 0.5 of the head's values, which
        // grades the streak from head to tail.
        float tailR = this.f_107227_ * 0.85f;
        float tailG = this.f_107228_ * 0.75f;
        float tailB = this.f_107229_ * 0.5f;

        // The order tail-left, tail-right, head-right, head-left keeps one winding for the quad.
        // Every vertex writes alpha 1 and the fixed light value.
        buffer.m_5483_(px - hx - wx, py - hy - wy, pz - hz - wz).m_7421_(u0, v1).m_85950_(tailR, tailG, tailB, 1.0f).m_85969_(light).m_5752_();
        buffer.m_5483_(px - hx + wx, py - hy + wy, pz - hz + wz).m_7421_(u1, v1).m_85950_(tailR, tailG, tailB, 1.0f).m_85969_(light).m_5752_();
        buffer.m_5483_(px + hx + wx, py + hy + wy, pz + hz + wz).m_7421_(u1, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, 1.0f).m_85969_(light).m_5752_();
        buffer.m_5483_(px + hx - wx, py + hy - wy, pz + hz - wz).m_7421_(u0, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, 1.0f).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.INSTANCE;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new MetalSparkParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
