// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block's (only) state.
// CODEC is {"Name": "ns:path"}, decoded through the block registry.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

/**
 * Only the Name is written and read, and decoding always gives the block's default state;
 * Minecraft's codec also carries the Properties.
 */
public class BlockState {
    public static final Codec<BlockState> f_61039_ = Codec.of(state -> {
        JsonObject json = new JsonObject();
        json.addProperty("Name", String.valueOf(BuiltInRegistries.f_256975_.getKey(state.getBlock())));
        return json;
    }, BlockState::decode);

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    private static BlockState decode(JsonElement json) {
        JsonElement name = json.isJsonObject() ? json.getAsJsonObject().get("Name") : null;
        ResourceLocation id = name != null && name.isJsonPrimitive() ? ResourceLocation.tryParse(name.getAsString()) : null;
        Block block = id == null ? null : BuiltInRegistries.f_256975_.get(id);
        if (block == null) {
            throw new JsonParseException("Unknown block state: " + json);
        }
        return block.m_49966_();
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Only the one air block counts; in Minecraft, cave air and void air are air too.
     */
    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_60815_() {
        return block.canOcclude();
    }

    public SoundType m_60827_() {
        return block.getSoundType();
    }

    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return block.getMapColor();
    }
}
