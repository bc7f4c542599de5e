// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet: the sprites of a particle
// description, chosen by age (index age * (count - 1) / lifetime) or at random.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);
}
