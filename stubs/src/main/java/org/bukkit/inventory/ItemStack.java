// Stand-in for Paper's API: a stack of items whose meta is handed out and stored as copies.
package org.bukkit.inventory;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemStack {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new Meta() : meta.clone();
    }

    /**
     * Takes any meta for any material and always returns true; Bukkit returns false and keeps the
     * old meta when the meta does not fit the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    private static final class Meta implements Damageable {

        private Component displayName;
        private List<Component> lore;
        private Boolean glint;
        private int damage;
        private PersistentDataContainer data = new PersistentDataContainer();

        @Override
        public Component displayName() {
            return displayName;
        }

        @Override
        public void displayName(Component displayName) {
            this.displayName = displayName;
        }

        @Override
        public List<Component> lore() {
            return lore;
        }

        @Override
        public void lore(List<? extends Component> lore) {
            this.lore = lore == null ? null : List.copyOf(lore);
        }

        @Override
        public void setEnchantmentGlintOverride(Boolean override) {
            this.glint = override;
        }

        @Override
        public int getDamage() {
            return damage;
        }

        @Override
        public void setDamage(int damage) {
            this.damage = damage;
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return data;
        }

        @Override
        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.data = new PersistentDataContainer();
                data.copyTo(copy.data, true);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
