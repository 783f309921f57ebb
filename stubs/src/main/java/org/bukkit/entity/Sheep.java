// Stand-in for Paper's API: a sheep with its colour and shear state.
package org.bukkit.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;

public class Sheep extends Animals {

    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType type, Location location) {
        super(type, location);
    }

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    public boolean isSheared() {
        return sheared;
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }
}
