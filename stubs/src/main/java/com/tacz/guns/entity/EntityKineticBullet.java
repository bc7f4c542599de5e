// Stand-in for TACZ's com.tacz.guns.entity.EntityKineticBullet, the bullet entity the mod's mixin targets.
package com.tacz.guns.entity;

public class EntityKineticBullet {
}
