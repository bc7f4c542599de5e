// Stand-in for the game client's part in the host: posts the client registration events, loads
// the particle sprite sets, and runs the client-side /particle and /setblock commands. A particle
// is made by its registered provider, ticked until removed (200 ticks at most) and rendered each
// tick through its render type from a fixed camera; one line is printed a tick.
package host;

import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import org.joml.Quaternionf;

public final class ClientHost {
    private static final int MAX_TICKS = 200;
    private static final String PARTICLE = "particle ";
    private static final String SETBLOCK = "setblock ";

    private final Minecraft minecraft;
    /** Fixed, a few blocks south of and above the origin, looking along -Z. */
    private final Camera camera = new Camera(new Vec3(0.5, 65.5, 4.5), new Quaternionf());

    private ClientHost(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ClientHost start(IEventBus modBus) throws IOException {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.level = new ClientLevel();
        minecraft.particleEngine = new ParticleEngine(minecraft.getTextureManager().getAtlas(TextureAtlas.f_118260_));
        ResourceProvider resources = ResourceProvider.classpath();
        try {
            modBus.post(new RegisterShadersEvent(resources));
            modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException io) {
                throw io;
            }
            throw e;
        }
        minecraft.particleEngine.loadSpriteSets(resources);
        return new ClientHost(minecraft);
    }

    /** Runs a client command (no leading '/'); false when the command is not one of this host's. */
    public boolean run(String command, PrintStream out) throws CommandSyntaxException {
        StringReader reader = new StringReader(command);
        if (command.startsWith(PARTICLE)) {
            reader.setCursor(PARTICLE.length());
            ResourceLocation id = ResourceLocation.read(reader);
            ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(id);
            if (type == null) {
                throw reader.error("Unknown particle: " + id);
            }
            this.particle(id, type, reader, out);
            return true;
        }
        if (command.startsWith(SETBLOCK)) {
            reader.setCursor(SETBLOCK.length());
            int x = reader.readInt();
            reader.expect(' ');
            int y = reader.readInt();
            reader.expect(' ');
            int z = reader.readInt();
            reader.expect(' ');
            BlockState state = BlockStateParser.m_234691_(BuiltInRegistries.f_256975_.m_255303_(), reader, false).f_234748_();
            // Nothing may follow the block state, and the coordinates must be plain integers,
            // whereas the game's /setblock accepts ~ coordinates and an optional destroy, keep or
            // replace mode.
            expectEnd(reader);
            this.minecraft.level.setBlock(new BlockPos(x, y, z), state);
            out.println("Changed the block at " + x + ", " + y + ", " + z);
            return true;
        }
        return false;
    }

    private <T extends ParticleOptions> void particle(ResourceLocation id, ParticleType<T> type, StringReader reader,
            PrintStream out) throws CommandSyntaxException {
        T options = type.getDeserializer().m_5739_(type, reader);
        double[] args = new double[6];
        // The six numbers are the position and then the velocity, handed straight to
        // createParticle; the game's /particle reads position, delta, speed and count here and
        // also accepts ~ coordinates.
        for (int i = 0; i < args.length; i++) {
            reader.expect(' ');
            args[i] = reader.readDouble();
        }
        expectEnd(reader);

        // Server to client, as the particle packet carries the options.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        options.m_7711_(buf);
        T received = type.getDeserializer().m_6507_(type, buf);

        Particle particle = this.minecraft.particleEngine.createParticle(received, this.minecraft.level,
                args[0], args[1], args[2], args[3], args[4], args[5]);
        if (particle == null) {
            out.println("No particle made for " + received.m_5942_().strip() + " (" + id + ")");
            return;
        }
        out.println("Spawned " + particle.getClass().getSimpleName() + " " + id + ", render type " + particle.m_7556_());
        ParticleEngine.MutableSpriteSet sprites = this.minecraft.particleEngine.getSpriteSet(id);
        Tesselator tesselator = Tesselator.getInstance();
        // Each tick is followed by one render at partial tick 1.0, and the particle is abandoned
        // after 200 ticks, while the game renders once per frame with that frame's partial tick.
        for (int tick = 0; tick < MAX_TICKS; tick++) {
            particle.m_5989_();
            if (!particle.isAlive()) {
                out.println("removed at age " + particle.getAge());
                return;
            }
            ParticleRenderType renderType = particle.m_7556_();
            renderType.m_6505_(tesselator.getBuilder(), this.minecraft.getTextureManager());
            try {
                particle.m_5744_(tesselator.getBuilder(), this.camera, 1.0F);
            } finally {
                renderType.m_6294_(tesselator);
            }
            Vec3 pos = particle.getPos();
            float[] color = particle.getColor();
            float size = particle instanceof SingleQuadParticle quad ? quad.m_5902_(1.0F) : 0.0F;
            int sprite = particle instanceof TextureSheetParticle sheet && sprites != null ? sprites.indexOf(sheet.getSprite()) : -1;
            out.println(String.format(Locale.ROOT,
                    "tick %d pos %.2f %.2f %.2f size %.3f alpha %.2f rgb %.2f %.2f %.2f sprite %d ground %b verts %d",
                    particle.getAge(), pos.f_82479_, pos.f_82480_, pos.f_82481_, size, color[3], color[0], color[1],
                    color[2], sprite, particle.isOnGround(), tesselator.drawnVertices()));
        }
        out.println("still alive after " + MAX_TICKS + " ticks");
    }

    private static void expectEnd(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead()) {
            throw reader.error("Incorrect argument for command");
        }
    }
}
