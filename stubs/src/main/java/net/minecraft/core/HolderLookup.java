// Stand-in for Minecraft's net.minecraft.core.HolderLookup: read access to a registry by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

@FunctionalInterface
public interface HolderLookup<T> {
    Optional<T> get(ResourceLocation id);
}
