// Stand-in for Paper's API: names a registry; the stand-in has the entity types only.
package io.papermc.paper.registry;

import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.entity.EntityType;

public final class RegistryKey<T extends Keyed> {

    public static final RegistryKey<EntityType> ENTITY_TYPE = new RegistryKey<>(List.of(EntityType.values()));

    private final List<T> entries;

    private RegistryKey(List<T> entries) {
        this.entries = entries;
    }

    List<T> entries() {
        return entries;
    }
}
