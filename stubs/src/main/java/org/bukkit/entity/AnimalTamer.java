// Stand-in for Paper's API: who can own a tamed animal.
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {

    UUID getUniqueId();
}
