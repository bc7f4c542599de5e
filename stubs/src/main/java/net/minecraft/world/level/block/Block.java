// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block with a sound type, a map colour,
// whether it occludes, and one default state (no properties). State ids follow the order blocks are made in;
// the vanilla stand-ins come first, so air is 0.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

import java.util.ArrayList;
import java.util.List;

public class Block {
    private static final List<BlockState> STATES = new ArrayList<>();

    static {
        Blocks.bootstrap();
    }

    private final SoundType sound;
    private final MapColor color;
    private final boolean canOcclude;
    private final BlockState defaultState;

    public Block(SoundType sound, MapColor color, boolean canOcclude) {
        this.sound = sound;
        this.color = color;
        this.canOcclude = canOcclude;
        this.defaultState = new BlockState(this);
        STATES.add(defaultState);
    }

    public SoundType getSoundType() {
        return sound;
    }

    public MapColor getMapColor() {
        return color;
    }

    public boolean canOcclude() {
        return canOcclude;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public static int m_49956_(BlockState state) {
        return STATES.indexOf(state);
    }

    /** The state with this id, or air's for an unknown id. */
    public static BlockState m_49803_(int id) {
        return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.f_50016_.m_49966_();
    }
}
