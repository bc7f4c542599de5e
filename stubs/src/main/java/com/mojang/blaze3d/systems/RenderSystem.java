// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: records the render state the
// callers set (depth mask, shader supplier, shader textures, blend) instead of calling GL.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static boolean depthMask = true;
    private static boolean blend;
    private static boolean defaultBlendFunc;
    private static Supplier<ShaderInstance> shader;
    private static final Map<Integer, ResourceLocation> SHADER_TEXTURES = new HashMap<>();

    public static void depthMask(boolean flag) {
        depthMask = flag;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        // Only the supplier is kept and getShader calls it anew each time; the game's RenderSystem
        // calls it once here and stores the shader.
        shader = supplier;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES.put(unit, texture);
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void defaultBlendFunc() {
        defaultBlendFunc = true;
    }

    public static boolean isDepthMask() {
        return depthMask;
    }

    public static boolean isBlend() {
        return blend && defaultBlendFunc;
    }

    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    public static ResourceLocation getShaderTexture(int unit) {
        return SHADER_TEXTURES.get(unit);
    }
}
