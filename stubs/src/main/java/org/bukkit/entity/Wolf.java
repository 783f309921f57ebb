// Stand-in for Paper's API: a wolf, the tameable type of the stand-in.
package org.bukkit.entity;

import org.bukkit.Location;

public class Wolf extends Animals implements Tameable {

    private boolean tamed;
    private AnimalTamer owner;

    public Wolf(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public boolean isTamed() {
        return tamed;
    }

    @Override
    public AnimalTamer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(AnimalTamer owner) {
        this.owner = owner;
        this.tamed = owner != null;
    }
}
