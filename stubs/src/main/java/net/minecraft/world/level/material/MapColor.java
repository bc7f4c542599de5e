// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: a block's colour on maps (0xRRGGBB).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WOOL = new MapColor(0xFFFFFF);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7745);

    public final int f_283871_;

    /**
     * Takes only a colour; Minecraft's private constructor also takes a map id.
     */
    public MapColor(int col) {
        this.f_283871_ = col;
    }
}
