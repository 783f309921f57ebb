// Stand-in for Paper's API: an entity that is an adult or a baby.
package org.bukkit.entity;

public interface Ageable {

    boolean isAdult();

    void setAdult();

    void setBaby();
}
