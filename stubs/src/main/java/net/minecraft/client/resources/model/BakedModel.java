// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel: a block model, here
// only its particle icon (m_6160_).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

@FunctionalInterface
public interface BakedModel {
    TextureAtlasSprite m_6160_();
}
