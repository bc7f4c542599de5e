// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: one registered config, its spec and its file name
// relative to the config directory.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(ForgeConfigSpec spec, String fileName) {
    public enum Type {
        COMMON
    }
}
