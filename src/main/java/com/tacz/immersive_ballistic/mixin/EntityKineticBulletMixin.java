/*
 * Applies an empty mixin to TACZ's EntityKineticBullet, with name remapping disabled.
 */
package com.tacz.immersive_ballistic.mixin;

import com.tacz.guns.entity.EntityKineticBullet;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = EntityKineticBullet.class, remap = false)
public class EntityKineticBulletMixin {
}
