// Stand-in for Minecraft's net.minecraft.client.particle.Particle: position, velocity, colour and
// age of one particle (SRG names per srg-names.md). tick() ages, pulls down by gravity, moves and
// slows it; move() stops an axis at a block that canOcclude() and sets onGround when a downward
// move is stopped.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.DoublePredicate;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107218_;
    protected boolean f_107219_ = true;
    protected final RandomSource f_107223_ = RandomSource.create();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_;
    protected float f_107204_;
    protected float f_172258_ = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.m_107264_(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
    }

    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        if (this.f_107218_) {
            this.f_107215_ *= 0.7;
            this.f_107217_ *= 0.7;
        }
    }

    public void m_6257_(double dx, double dy, double dz) {
        if (!this.f_107219_) {
            this.f_107218_ = false;
            this.m_107264_(this.f_107212_ + dx, this.f_107213_ + dy, this.f_107214_ + dz);
            return;
        }
        double y = clip(this.f_107213_, dy, v -> this.solid(this.f_107212_, v, this.f_107214_));
        this.f_107218_ = dy < 0 && y != this.f_107213_ + dy;
        double x = clip(this.f_107212_, dx, v -> this.solid(v, y, this.f_107214_));
        double z = clip(this.f_107214_, dz, v -> this.solid(x, y, v));
        this.m_107264_(x, y, z);
    }

    /** One axis: the target, or the face of the solid block it lies in (no move when already inside it). */
    private static double clip(double from, double delta, DoublePredicate solidAt) {
        double to = from + delta;
        if (delta == 0 || !solidAt.test(to)) {
            return to;
        }
        if (Math.floor(to) == Math.floor(from)) {
            return from;
        }
        return delta < 0 ? Math.floor(to) + 1 : Math.nextDown(Math.floor(to));
    }

    private boolean solid(double x, double y, double z) {
        return this.level.m_8055_(BlockPos.m_274561_(x, y, z)).m_60815_();
    }

    public void m_107264_(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
    }

    public void m_107274_() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    /** Packed light under an open sky, as the stand-in level has no light engine: no block light, sky 15 << 4 high. */
    protected int m_6355_(float partialTicks) {
        return 15 << 20;
    }

    public abstract ParticleRenderType m_7556_();

    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks);

    public int getAge() {
        return this.f_107224_;
    }

    public Vec3 getPos() {
        return new Vec3(this.f_107212_, this.f_107213_, this.f_107214_);
    }

    /** Red, green, blue and alpha. */
    public float[] getColor() {
        return new float[]{this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_};
    }

    public boolean isOnGround() {
        return this.f_107218_;
    }
}
