// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry: Forge's view of a game registry.
package net.minecraftforge.registries;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    Collection<V> getValues();

    @Nullable
    ResourceLocation getKey(V value);
}
