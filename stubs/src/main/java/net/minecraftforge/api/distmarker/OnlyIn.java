// Stand-in for Forge's net.minecraftforge.api.distmarker.OnlyIn: marks members of one side; the host runner is both.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
