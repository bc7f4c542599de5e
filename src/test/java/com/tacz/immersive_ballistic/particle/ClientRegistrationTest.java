/*
 * Runs the host with no console lines, so that only the start-up events are posted. It then checks
 * that the loaded block_fragment shader has the render type's own format, and that every particle
 * type in the mod's namespace has a non-empty sprite set. For the types listed in FRAMES the set
 * size must match exactly. For the others, getOrDefault compares the size with itself, so only a
 * non-empty set is required.
 */
package com.tacz.immersive_ballistic.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client events posted at start: the block_fragment shader, and a sprite set for each particle type. */
class ClientRegistrationTest {
    /** Frames the frame-animated particles index; the others pick from whatever their set holds. */
    private static final Map<String, Integer> FRAMES = Map.ofEntries(Map.entry("impact_dust", 20),
            Map.entry("impact_dirt", 20), Map.entry("impact_sand", 20), Map.entry("generic_dust", 20),
            Map.entry("generic_puff", 48), Map.entry("smoke", 2), Map.entry("explosion_smoke", 9),
            Map.entry("muzzle_smoke", 16), Map.entry("debris_smoke_concrete", 24),
            Map.entry("debris_smoke_dirt", 24), Map.entry("debris_smoke_sand", 24));

    @Test
    void startLoadsTheShaderAndASpriteSetForEveryParticleType(@TempDir Path dir) throws Exception {
        // With no lines, output only starts and runs the host, which is enough for the client
        // events to post.
        ParticleRun.output(dir);

        ShaderInstance shader = BlockFragmentRenderType.getShader();
        assertNotNull(shader);
        assertEquals("immersive_ballistic:block_fragment", shader.getName());
        assertSame(BlockFragmentRenderType.FORMAT, shader.getVertexFormat());

        ParticleEngine engine = Minecraft.m_91087_().particleEngine;
        int types = 0;
        // Walks the whole particle registry and keeps only the entries in the mod's namespace.
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE.values()) {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (id.getNamespace().equals("immersive_ballistic")) {
                ParticleEngine.MutableSpriteSet sprites = engine.getSpriteSet(id);
                assertNotNull(sprites, id.toString());
                assertTrue(sprites.size() > 0, id.toString());
                assertEquals(FRAMES.getOrDefault(id.getPath(), sprites.size()), sprites.size(), id.toString());
                types++;
            }
        }
        // The count fails the test if a type is added or removed, even when every sprite set
        // loads.
        assertEquals(20, types);
    }
}
