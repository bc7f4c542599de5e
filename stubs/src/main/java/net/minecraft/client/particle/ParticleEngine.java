// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: the providers registered
// per particle type, and their sprite sets filled from assets/<ns>/particles/<id>.json, whose
// textures (assets/<ns>/textures/particle/<name>.png) go into the particle atlas. A missing
// description or texture fails the load.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final TextureAtlas atlas;
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new LinkedHashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();

    public ParticleEngine(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        this.spriteSets.put(BuiltInRegistries.PARTICLE_TYPE.getKey(type), sprites);
        this.providers.put(type, registration.create(sprites));
    }

    public void loadSpriteSets(ResourceProvider resources) throws IOException {
        for (Map.Entry<ResourceLocation, MutableSpriteSet> entry : this.spriteSets.entrySet()) {
            ResourceLocation id = entry.getKey();
            ResourceLocation description = new ResourceLocation(id.getNamespace(), "particles/" + id.getPath() + ".json");
            JsonObject json;
            try (InputStream in = resources.open(description)) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("Invalid particle description " + description + ": " + e.getMessage(), e);
            }
            if (!json.has("textures")) {
                throw new IOException("Missing texture list for particle " + id);
            }
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            for (JsonElement texture : json.getAsJsonArray("textures")) {
                ResourceLocation name = new ResourceLocation(texture.getAsString());
                ResourceLocation file = new ResourceLocation(name.getNamespace(), "textures/particle/" + name.getPath() + ".png");
                try (InputStream in = resources.open(file)) {
                    // Minecraft's sprite loading logs an unreadable or missing texture and shows
                    // the missing texture in its place. Here an absent file or a non-image stops
                    // the whole load with an IOException.
                    if (ImageIO.read(in) == null) {
                        throw new IOException("Not an image: " + file);
                    }
                }
                sprites.add(this.atlas.stitch(name));
            }
            entry.getValue().sprites = sprites;
        }
    }

    @Nullable
    public MutableSpriteSet getSpriteSet(ResourceLocation id) {
        return this.spriteSets.get(id);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level,
            double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) this.providers.get(options.m_6012_());
        return provider == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return this.sprites.get(age * (this.sprites.size() - 1) / lifetime);
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return this.sprites.get(random.m_188503_(this.sprites.size()));
        }

        public int size() {
            return this.sprites.size();
        }

        public int indexOf(TextureAtlasSprite sprite) {
            return this.sprites.indexOf(sprite);
        }
    }
}
