// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: the texture
// atlases by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();

    public TextureAtlas getAtlas(ResourceLocation location) {
        return this.atlases.computeIfAbsent(location, l -> new TextureAtlas());
    }
}
