// Stand-in for Paper's API: an entity in a stand-in world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {

    private final UUID uniqueId;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;
    private boolean persistent;
    private int fireTicks;

    public Entity(EntityType type, Location location) {
        this(UUID.randomUUID(), type, location);
    }

    protected Entity(UUID uniqueId, EntityType type, Location location) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Always moves the entity and returns true; Paper can return false, for instance for a removed
     * entity, and fires teleport events.
     */
    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    // Nothing rides in the stand-in.
    public boolean isInsideVehicle() {
        return false;
    }

    public List<Entity> getPassengers() {
        return List.of();
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Only remove() makes this false; in Paper an entity that dies or whose chunk unloads is also
     * not valid.
     */
    public boolean isValid() {
        return !removed;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }
}
