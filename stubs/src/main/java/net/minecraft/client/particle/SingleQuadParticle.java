// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle: a particle drawn as
// one camera-facing quad of side 2 * quadSize, rolled by its roll angle.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    /**
     * Fixed at 0.1 here. Minecraft's SingleQuadParticle constructor instead randomizes it to 0.1 *
     * (random * 0.5 + 0.5) * 2, somewhere from 0.1 to 0.2.
     */
    protected float f_107663_ = 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.m_90583_();
        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cam.m_7096_());
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cam.m_7098_());
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cam.m_7094_());
        Quaternionf rotation = camera.m_253121_();
        if (this.f_107231_ != 0.0F) {
            rotation = new Quaternionf(rotation).rotateZ(Mth.m_14179_(partialTicks, this.f_107204_, this.f_107231_));
        }
        Vector3f[] corners = {
                new Vector3f(-1.0F, -1.0F, 0.0F),
                new Vector3f(-1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, 1.0F, 0.0F),
                new Vector3f(1.0F, -1.0F, 0.0F)
        };
        float size = this.m_5902_(partialTicks);
        for (Vector3f corner : corners) {
            corner.rotate(rotation).mul(size).add(px, py, pz);
        }
        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();
        float[][] uvs = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};
        int light = this.m_6355_(partialTicks);
        for (int i = 0; i < 4; i++) {
            buffer.m_5483_(corners[i].x(), corners[i].y(), corners[i].z())
                    .m_7421_(uvs[i][0], uvs[i][1])
                    .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_)
                    .m_85969_(light)
                    .m_5752_();
        }
    }

    public float m_5902_(float partialTicks) {
        return this.f_107663_;
    }

    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5951_();

    protected abstract float m_5950_();
}
