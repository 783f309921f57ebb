package com.rallador.util;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Small {@link ItemStack}/{@link Material} lookup and configuration helpers.
 */
public final class Items {

    private Items() {
    }

    /**
     * Resolves a material by any commonly seen form: {@code MINECART},
     * {@code minecart}, {@code minecraft:minecart}. Returns {@code fallback} if
     * the name is missing, unknown or resolves to air.
     */
    public static Material material(String name, Material fallback) {
        if (name == null || name.isBlank()) {
            return fallback;
        }
        Material material = Material.matchMaterial(name.trim());
        if (material == null) {
            // Retry upper-cased with hyphens turned into underscores, so a name like
            // light-blue-wool also resolves.
            material = Material.matchMaterial(name.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
        }
        // Air counts as unknown, so callers never receive air from here.
        return (material == null || material.isAir()) ? fallback : material;
    }

    /**
     * Resolves an {@link EntityType} by registry key.
     *
     * @return the type, or {@code null} if the name is not a known, living
     *         entity type (display entities, items, projectiles etc. are
     *         rejected — only {@link LivingEntity} subclasses are accepted)
     */
    public static EntityType livingEntityType(String name) {
        NamespacedKey key = key(name);
        if (key == null) {
            return null;
        }
        EntityType type = RegistryAccess.registryAccess().getRegistry(RegistryKey.ENTITY_TYPE).get(key);
        if (type == null) {
            return null;
        }
        Class<?> entityClass = type.getEntityClass();
        // Types with no entity class, or whose class is not a LivingEntity, are rejected.
        return (entityClass != null && LivingEntity.class.isAssignableFrom(entityClass)) ? type : null;
    }

    /**
     * Normalizes to a lowercase key: Iron-Golem becomes minecraft:iron_golem, and a name with a
     * colon keeps its own namespace. Null, blank or invalid input (such as a space) gives null.
     */
    private static NamespacedKey key(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        // fromString gives null for an invalid key where minecraft() would throw, and a name
        // without a colon lands in the minecraft namespace.
        return NamespacedKey.fromString(Names.normalizeId(name));
    }

    /**
     * Applies a display name and lore to {@code meta}, skipping null or empty
     * fields.
     */
    public static void applyText(ItemMeta meta, String name, List<String> lore) {
        if (meta == null) {
            return;
        }
        // A null or empty value leaves whatever name or lore the meta already had.
        if (name != null && !name.isEmpty()) {
            meta.displayName(Text.itemText(name));
        }
        if (lore != null && !lore.isEmpty()) {
            meta.lore(Text.itemLore(lore));
        }
    }

    /**
     * Adds {@code amount} durability damage to {@code stack}. Returns whether
     * the damage was applied. A {@code stack} that is not durability-bearing
     * (max durability 0, or not {@link Damageable}) is left untouched and
     * returns {@code false}.
     */
    public static boolean damage(ItemStack stack, int amount) {
        if (stack == null || amount <= 0 || stack.getType().getMaxDurability() <= 0) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        if (!(meta instanceof Damageable damageable)) {
            return false;
        }
        damageable.setDamage(damageable.getDamage() + amount);
        // getItemMeta returns a copy, so the new damage only takes effect once the meta is written
        // back.
        stack.setItemMeta(damageable);
        return true;
    }

    /**
     * Consumes one unit of {@code held} from {@code player}'s main hand,
     * removing the item outright when it was the last one.
     */
    public static void consumeOne(Player player, ItemStack held) {
        if (player == null || held == null || held.getType().isAir()) {
            return;
        }
        // Expects held to be the main-hand stack. The count is changed on held itself, while the
        // last unit is removed by clearing the main hand.
        if (held.getAmount() > 1) {
            held.setAmount(held.getAmount() - 1);
        } else {
            player.getInventory().setItemInMainHand(null);
        }
    }

    /**
     * Adds {@code item} to {@code player}'s inventory, dropping anything that
     * doesn't fit into the world.
     */
    public static void give(Player player, ItemStack item) {
        if (player == null || item == null) {
            return;
        }
        player.getInventory().addItem(item).values()
                .forEach(overflow -> player.getWorld().dropItemNaturally(player.getLocation(), overflow));
    }
}
