// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: the model of
// a block state, whose particle icon is the block's texture <ns>:block/<path> in the block atlas.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final TextureAtlas blockAtlas;

    public BlockRenderDispatcher(TextureAtlas blockAtlas) {
        this.blockAtlas = blockAtlas;
    }

    public BakedModel m_110910_(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.getKey(state.getBlock());
        TextureAtlasSprite icon = this.blockAtlas.stitch(id == null
                ? new ResourceLocation("minecraft", "missingno")
                : new ResourceLocation(id.getNamespace(), "block/" + id.getPath()));
        return () -> icon;
    }
}
