// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas: sprites stitched
// into a square atlas, one cell of a 64 x 64 grid each, in the order they are added.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    public static final ResourceLocation f_118260_ = new ResourceLocation("minecraft", "textures/atlas/particles.png");
    private static final int CELLS = 64;

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    /**
     * Unknown names get the next free cell here; the game's atlas is stitched when resources load
     * and gives the missing-texture sprite for names it lacks.
     */
    public TextureAtlasSprite stitch(ResourceLocation name) {
        TextureAtlasSprite sprite = this.sprites.get(name);
        if (sprite == null) {
            int cell = this.sprites.size();
            if (cell >= CELLS * CELLS) {
                throw new IllegalStateException("Atlas full, no room for " + name);
            }
            float step = 1.0F / CELLS;
            float u0 = cell % CELLS * step;
            float v0 = cell / CELLS * step;
            sprite = new TextureAtlasSprite(u0, u0 + step, v0, v0 + step);
            this.sprites.put(name, sprite);
        }
        return sprite;
    }
}
