// Stand-in for Paper's API: the entity types of the default stacking.yml and a few more living ones, the player, a tameable and a non-living one.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    PLAYER(Player.class),
    ITEM(Item.class),
    COW(Animals.class),
    PIG(Animals.class),
    SHEEP(Sheep.class),
    CHICKEN(Animals.class),
    WOLF(Wolf.class),
    ZOMBIE(Mob.class),
    SKELETON(Mob.class),
    CREEPER(Mob.class),
    SPIDER(Mob.class),
    HORSE(Animals.class),
    GOAT(Animals.class),
    RABBIT(Animals.class),
    WITCH(Mob.class),
    SLIME(Mob.class);

    private final Class<? extends Entity> entityClass;
    private final NamespacedKey key;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
