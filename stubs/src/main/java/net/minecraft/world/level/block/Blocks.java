// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: a handful of vanilla blocks, registered in
// BuiltInRegistries.f_256975_ as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.MapColor;

/**
 * Only these thirteen blocks exist here; the game registers every vanilla block.
 */
public final class Blocks {
    public static final Block f_50016_ = register("air", SoundType.STONE, MapColor.f_283808_, false);
    public static final Block f_50110_ = register("moving_piston", SoundType.STONE, MapColor.f_283808_, false);
    public static final Block STONE = register("stone", SoundType.STONE, MapColor.STONE, true);
    public static final Block DIRT = register("dirt", SoundType.GRAVEL, MapColor.DIRT, true);
    public static final Block GRASS_BLOCK = register("grass_block", SoundType.GRASS, MapColor.GRASS, true);
    public static final Block SAND = register("sand", SoundType.SAND, MapColor.SAND, true);
    public static final Block GRAVEL = register("gravel", SoundType.GRAVEL, MapColor.STONE, true);
    public static final Block GLASS = register("glass", SoundType.GLASS, MapColor.f_283808_, false);
    /**
     * The log gets one map colour here; in the game its colour depends on its axis.
     */
    public static final Block OAK_LOG = register("oak_log", SoundType.WOOD, MapColor.WOOD, true);
    public static final Block OAK_PLANKS = register("oak_planks", SoundType.WOOD, MapColor.WOOD, true);
    public static final Block OAK_LEAVES = register("oak_leaves", SoundType.GRASS, MapColor.PLANT, false);
    public static final Block WHITE_WOOL = register("white_wool", SoundType.WOOL, MapColor.WOOL, true);
    public static final Block IRON_BLOCK = register("iron_block", SoundType.METAL, MapColor.METAL, true);

    private Blocks() {
    }

    private static Block register(String name, SoundType sound, MapColor color, boolean canOcclude) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name),
                new Block(sound, color, canOcclude));
    }

    /** Runs the class initializer, which registers the blocks above. */
    public static void bootstrap() {
    }
}
