// Stand-in for Paper's API: a mob, as the hostile types of the stand-in are spawned.
package org.bukkit.entity;

import org.bukkit.Location;

public class Mob extends LivingEntity {

    public Mob(EntityType type, Location location) {
        super(type, location);
    }
}
