// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: reads the core shader
// JSON assets/<ns>/shaders/core/<path>.json and the vertex and fragment programs it names
// (<name>.vsh / <name>.fsh beside it); a missing file is an IOException. Nothing is compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        this.vertexFormat = format;
        ResourceLocation json = new ResourceLocation(location.getNamespace(), "shaders/core/" + location.getPath() + ".json");
        JsonObject root;
        try (InputStream in = provider.open(json)) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + json + ": " + e.getMessage(), e);
        }
        // Only the two program files are looked up. The samplers, uniforms and blend settings that
        // Minecraft's ShaderInstance also reads from this JSON are ignored.
        readProgram(provider, root, "vertex", ".vsh");
        readProgram(provider, root, "fragment", ".fsh");
    }

    private static void readProgram(ResourceProvider provider, JsonObject root, String key, String extension) throws IOException {
        if (!root.has(key)) {
            throw new IOException("Shader JSON names no " + key + " program");
        }
        ResourceLocation program = new ResourceLocation(root.get(key).getAsString());
        try (InputStream in = provider.open(new ResourceLocation(program.getNamespace(), "shaders/core/" + program.getPath() + extension))) {
            in.readAllBytes();
        }
    }

    public String getName() {
        return this.name;
    }

    public VertexFormat getVertexFormat() {
        return this.vertexFormat;
    }
}
