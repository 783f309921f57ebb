package com.rallador.modules.items;

import com.rallador.RallaDorPlugin;
import com.rallador.util.Items;
import com.rallador.util.Names;
import com.rallador.util.WorldFilter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Looks up catalogue items from a {@link ItemCatalog}, by the permanent id the plugin writes into the item's persistent data.
 *
 * <p>An item's identity is not its display name: names and lore are translated per language. Every item this module issues is stamped with a "tool_id" persistent-data key holding its catalogue id, and every lookup here reads that stamp back. Display text is produced separately, for whichever viewing language is asked; identity never depends on it.
 *
 * @see ItemDefinition
 * @see ItemKind
 */
public final class ItemRegistry {

    private final RallaDorPlugin plugin;
    private final ItemCatalog catalog;
    private final NamespacedKey idKey;

    /** The item kinds currently honoured; an item whose kind is absent is inert everywhere. */
    private final Set<ItemKind> activeKinds = EnumSet.allOf(ItemKind.class);

    public ItemRegistry(RallaDorPlugin plugin, ItemCatalog catalog) {
        this.plugin = plugin;
        this.catalog = catalog;
        // The key is namespaced by this plugin, so a "tool_id" written by another plugin is a
        // different key and is never read here.
        this.idKey = new NamespacedKey(plugin, "tool_id");
    }

    /** The persistent-data key under which an item's catalogue id is stored. */
    public NamespacedKey idKey() {
        return idKey;
    }

    public ItemCatalog catalog() {
        return catalog;
    }

    /**
     * Disables every item whose kind is present in the given set.
     *
     * @param gatedKinds the kinds to disable
     * @return how many catalogue items have one of those kinds
     */
    public int deactivateKinds(Set<ItemKind> gatedKinds) {
        // Kinds already off stay off. The set only shrinks here until activateAllKinds restores
        // it.
        activeKinds.removeAll(gatedKinds);
        // The count covers every catalogue item of a gated kind, including kinds that were already
        // off before this call, so a repeated call returns the same number.
        return (int) catalog.all().stream().filter(definition -> gatedKinds.contains(definition.kind())).count();
    }

    /** Restores every item kind. */
    public void activateAllKinds() {
        activeKinds.addAll(EnumSet.allOf(ItemKind.class));
    }

    /** {@code true} when instances of the kind are honoured on this host. */
    public boolean isActive(ItemKind kind) {
        return activeKinds.contains(kind);
    }

    /** Every catalogue item whose kind is active. */
    public List<ItemDefinition> activeDefinitions() {
        List<ItemDefinition> result = new ArrayList<>();
        for (ItemDefinition definition : catalog.all()) {
            if (isActive(definition.kind())) {
                result.add(definition);
            }
        }
        return result;
    }

    /** IDs of the items this host honours. */
    public List<String> activeIds() {
        return activeDefinitions().stream().map(ItemDefinition::id).toList();
    }

    /** The active definitions of one kind. */
    public List<ItemDefinition> byKind(ItemKind kind) {
        return activeDefinitions().stream().filter(definition -> definition.kind() == kind).toList();
    }

    /**
     * Looks up a definition by id — only when its kind is active on this host, so a deactivated kind reads exactly as though deleted from the catalogue.
     *
     * @param id the id of the definition to look up
     * @return the active definition, or {@code null}
     */
    public ItemDefinition definition(String id) {
        ItemDefinition definition = catalog.get(id);
        return (definition != null && isActive(definition.kind())) ? definition : null;
    }

    /**
     * Reads an item's catalogue id straight off the item.
     *
     * <p>Returns the id even for a kind this host has switched off; only lookups through {@link #definition(String)} filter by active kinds.
     *
     * @param stack the item to read; {@code null} and air yield {@code null}
     * @return the item's catalogue id, or {@code null} when it is not one of this module's items
     */
    public String idOf(ItemStack stack) {
        // Air is checked before getItemMeta, so an empty hand never reaches the persistent-data
        // read.
        if (stack == null || stack.getType().isAir()) {
            return null;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return null;
        }
        String stored = meta.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
        // The stamp passes through Names.normalizeId, so callers get the normalised form rather
        // than the raw stored string.
        return stored == null ? null : Names.normalizeId(stored);
    }

    /**
     * The catalogue definition behind an item, when it is one of this module's items and its kind is active.
     *
     * @param stack the item to read; {@code null} and air yield {@code null}
     * @return the active definition, or {@code null}
     */
    public ItemDefinition definitionOf(ItemStack stack) {
        String id = idOf(stack);
        return id == null ? null : definition(id);
    }

    /**
     * {@code true} when the item is an active item of the given kind.
     *
     * @param stack the item to check
     * @param kind the kind required
     * @return whether the item is a known active item of that kind
     */
    public boolean isKind(ItemStack stack, ItemKind kind) {
        ItemDefinition definition = definitionOf(stack);
        // A stack of an inactive kind fails here even when its stamp names the right kind, because
        // definitionOf has already filtered it out.
        return definition != null && definition.kind() == kind;
    }

    /**
     * {@code true} when the player holds the permission that the definition asks for.
     *
     * @param player the player to check
     * @param definition the item involved
     * @return whether the item may act for that player
     */
    public boolean canUse(Player player, ItemDefinition definition) {
        // A null player or definition denies rather than throwing.
        return player != null && definition != null && player.hasPermission(definition.permission());
    }

    /**
     * {@code true} when the item is allowed in the named world.
     *
     * @param definition the definition to check
     * @param worldName the world to check
     * @return whether the world passes the allow/deny lists
     */
    public boolean allowsWorld(ItemDefinition definition, String worldName) {
        WorldFilter worlds = definition == null ? null : definition.worlds();
        // A definition without a world filter is allowed in every world.
        return worlds == null || worlds.allows(worldName);
    }

    /**
     * Builds an item's stack, with the viewer's language for any text.
     *
     * @param id the id of the definition to build
     * @param viewer who the strings are for
     * @return the built stack, or {@code null} if there is no such active item
     */
    public ItemStack create(String id, CommandSender viewer) {
        ItemDefinition definition = definition(id);
        // The definition is checked first, so the viewer's language is only resolved for an id
        // that exists and is active.
        return definition == null ? null : create(definition, plugin.messages().languageOf(viewer));
    }

    /**
     * Builds an item's stack.
     *
     * <p>A material that cannot hold item data is built as a plain stack but is logged and will never be recognised as the item.
     *
     * @param definition the definition to build; {@code null} yields {@code null}
     * @param language whose wording to give the item
     * @return the built item
     */
    public ItemStack create(ItemDefinition definition, String language) {
        if (definition == null) {
            return null;
        }
        String defaultLanguage = plugin.messages().defaultLanguage();
        Material material = definition.material();
        // The stack always has an amount of one.
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            // No stamp is written on this path, so idOf returns null for the stack returned here.
            plugin.getLogger().warning("Item '" + definition.id() + "' uses material " + material + ", which cannot store item data; it will not be recognised.");
            return stack;
        }
        Items.applyText(meta, definition.name().get(language, defaultLanguage), definition.lore().get(language, defaultLanguage));
        if (definition.glint()) {
            // Without glint the override is left unset, so the material keeps its own default
            // look.
            meta.setEnchantmentGlintOverride(true);
        }
        // The raw definition id is stamped here. This is the value idOf reads back.
        meta.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, definition.id());
        // getItemMeta hands out a copy, so the text, glint and stamp only reach the stack once the
        // meta is set back.
        stack.setItemMeta(meta);
        return stack;
    }
}
