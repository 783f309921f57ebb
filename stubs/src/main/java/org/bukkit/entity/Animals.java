// Stand-in for Paper's API: an animal, adult or baby.
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Mob implements Ageable {

    private boolean adult = true;

    public Animals(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public boolean isAdult() {
        return adult;
    }

    @Override
    public void setAdult() {
        adult = true;
    }

    /**
     * Babies never grow up here, unlike Paper.
     */
    @Override
    public void setBaby() {
        adult = false;
    }
}
