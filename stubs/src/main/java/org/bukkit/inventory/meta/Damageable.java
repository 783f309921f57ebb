// Stand-in for Paper's API: the meta of an item that wears.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);
}
