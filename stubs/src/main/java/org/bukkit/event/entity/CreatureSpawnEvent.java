// Stand-in for Paper's API: a creature spawning into a world.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Bukkit's event also carries a spawn reason; this stub has none.
 */
public class CreatureSpawnEvent extends Event implements Cancellable {

    private final LivingEntity entity;
    private boolean cancelled;

    public CreatureSpawnEvent(LivingEntity spawnee) {
        this.entity = spawnee;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
