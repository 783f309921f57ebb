// Stand-in for Paper's API: an item's name, lore, glint and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {

    Component displayName();

    void displayName(Component displayName);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    void setEnchantmentGlintOverride(Boolean override);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
