// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: a block's sound set; here only its break
// sound (minecraft:block.<name>.break). byName takes the lower-case name, as blocks.txt writes it.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class SoundType {
    private static final Map<String, SoundType> BY_NAME = new HashMap<>();
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType MUD = new SoundType("mud");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block");
    public static final SoundType ANVIL = new SoundType("anvil");

    private final SoundEvent breakSound;

    /**
     * Only the break sound is kept; the game's sound type also holds volume, pitch and the step,
     * place, hit and fall sounds.
     */
    private SoundType(String name) {
        this.breakSound = new SoundEvent(new ResourceLocation("minecraft", "block." + name + ".break"));
        BY_NAME.put(name, this);
    }

    public SoundEvent m_56776_() {
        return breakSound;
    }

    @Nullable
    public static SoundType byName(String name) {
        return BY_NAME.get(name);
    }
}
