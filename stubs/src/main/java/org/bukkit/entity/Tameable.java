// Stand-in for Paper's API: an entity a player can tame.
package org.bukkit.entity;

public interface Tameable {

    boolean isTamed();

    AnimalTamer getOwner();

    void setOwner(AnimalTamer owner);
}
