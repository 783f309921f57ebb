// Stand-in for Paper's API: a living entity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class LivingEntity extends Entity {

    private boolean removeWhenFarAway = true;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    protected LivingEntity(UUID uniqueId, EntityType type, Location location) {
        super(uniqueId, type, location);
    }

    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    // The stand-in has no leads, so nothing is ever leashed.
    public boolean isLeashed() {
        return false;
    }
}
