// Stand-in for Minecraft's net.minecraft.commands.arguments.blocks.BlockStateParser: reads "ns:path" with an
// optional "[...]" property list (stand-in blocks have no properties, so naming one is an error) and writes a
// state back as "ns:path".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    /**
     * allowNbt is ignored here; with it set the game's parser also reads a trailing {...} tag, and
     * it accepts property=value pairs, whereas any property name fails here.
     */
    public static BlockResult m_234691_(HolderLookup<Block> blocks, StringReader reader, boolean allowNbt)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocation.read(reader);
        Block block = blocks.get(id).orElse(null);
        if (block == null) {
            reader.setCursor(start);
            throw reader.error("Unknown block type '" + id + "'");
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != ']') {
                int at = reader.getCursor();
                String property = reader.readUnquotedString();
                reader.setCursor(at);
                throw reader.error(reader.canRead() && !property.isEmpty()
                        ? "Block " + id + " does not have property '" + property + "'"
                        : "Expected closing ] for block state properties");
            }
            reader.skip();
        }
        return new BlockResult(block.m_49966_());
    }

    public static String m_116769_(BlockState state) {
        return String.valueOf(BuiltInRegistries.f_256975_.getKey(state.getBlock()));
    }

    public record BlockResult(BlockState f_234748_) {
    }
}
