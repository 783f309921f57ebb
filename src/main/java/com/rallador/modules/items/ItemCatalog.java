/*
 * Reads item definitions from items.yml through a YamlStore and keeps them in a map keyed by
 * normalised id, in file order. load builds a new map and assigns it only as its last step, so
 * lookups see the previous set until then. read checks kind and material, fills defaults for
 * everything else, and returns null through skip for a bad entry, which load leaves out. get
 * normalises its argument the same way load normalises keys, so any spelling of an id finds the
 * entry.
 */
package com.rallador.modules.items;

import com.rallador.RallaDorPlugin;
import com.rallador.config.LocalizedLines;
import com.rallador.config.LocalizedText;
import com.rallador.modules.items.area.AreaGeometry;
import com.rallador.modules.items.area.Durability;
import com.rallador.storage.YamlStore;
import com.rallador.util.Items;
import com.rallador.util.Names;
import com.rallador.util.WorldFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * The item definitions of {@code items.yml}, one block per item under {@code items:}, keyed by id.
 * An entry with an unknown kind or material is skipped with a warning.
 */
public final class ItemCatalog {

    /** How many logs a tree axe takes when its entry sets no {@code max-blocks}. */
    private static final int DEFAULT_TREE_BLOCKS = 64;

    private final RallaDorPlugin plugin;
    private final YamlStore store;
    private Map<String, ItemDefinition> definitions = Map.of();

    public ItemCatalog(RallaDorPlugin plugin) {
        this.plugin = plugin;
        this.store = new YamlStore(plugin, "items.yml");
    }

    /** Rereads the file and replaces every definition; each item's own world lists narrow {@code inheritedWorlds}. */
    public void load(WorldFilter inheritedWorlds) {
        store.reload();
        Map<String, ItemDefinition> loaded = new LinkedHashMap<>();
        // With no items section the new map stays empty, and every earlier definition is dropped.
        ConfigurationSection items = store.config().getConfigurationSection("items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                // Keys are normalised, so "Tree-Axe" and "tree_axe" in one file share an id. The
                // later entry replaces the earlier one but keeps its place in the order.
                ItemDefinition definition = read(Names.normalizeId(key), items.getConfigurationSection(key), inheritedWorlds);
                if (definition != null) {
                    loaded.put(definition.id(), definition);
                }
            }
        }
        definitions = loaded;
    }

    private ItemDefinition read(String id, ConfigurationSection section, WorldFilter inheritedWorlds) {
        if (section == null) {
            return skip(id, "it is not a section");
        }
        ItemKind kind;
        try {
            // A missing kind reads as "", which valueOf rejects, so the entry is skipped. Case and
            // surrounding spaces are ignored: " tree_axe " becomes TREE_AXE.
            kind = ItemKind.valueOf(section.getString("kind", "").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return skip(id, "unknown kind '" + section.getString("kind") + "'");
        }
        Material material = Items.material(section.getString("material"), null);
        if (material == null) {
            return skip(id, "unknown material '" + section.getString("material") + "'");
        }
        // The radius is clamped first, so the pickaxe's default max-blocks is computed from the
        // radius actually stored.
        int radius = AreaGeometry.clampRadius(section.getInt("radius", 1));
        // The per-kind default applies only when the entry sets no max-blocks: 64 for a tree axe,
        // the slab size for the radius for an area pickaxe, and 1 otherwise.
        int defaultMaxBlocks = switch (kind) {
            case TREE_AXE -> DEFAULT_TREE_BLOCKS;
            case AREA_PICKAXE -> AreaGeometry.slabSize(radius);
            default -> 1;
        };
        WorldFilter own = WorldFilter.of(section.getStringList("allowed-worlds"), section.getStringList("denied-worlds"));
        // The name defaults to the friendly form of the id, so tree_axe reads "Tree Axe". The
        // permission defaults to "rallador.item.tree_axe". A null inherited filter counts as
        // allow-all before the item's own lists narrow it.
        return new ItemDefinition(
                id,
                kind,
                material,
                LocalizedText.read(section, "name", Names.friendly(id)),
                LocalizedLines.read(section, "lore"),
                section.getBoolean("glint", false),
                section.getString("permission", "rallador.item." + id),
                (inheritedWorlds == null ? WorldFilter.allowAll() : inheritedWorlds).and(own),
                section.getInt("max-blocks", defaultMaxBlocks),
                radius,
                ItemDefinition.Blacklist.of(section.getStringList("blacklist")),
                section.getBoolean("consume-durability", true),
                Durability.clampDivisor(section.getInt("durability-divisor", Durability.DEFAULT_DIVISOR)));
    }

    private ItemDefinition skip(String id, String reason) {
        plugin.getLogger().warning("Skipping item '" + id + "' in " + store.fileName() + ": " + reason + ".");
        return null;
    }

    public int size() {
        return definitions.size();
    }

    public String fileName() {
        return store.fileName();
    }

    /** Every definition, in file order. */
    public List<ItemDefinition> all() {
        // The result is a new list, so a caller can change it without touching the catalogue.
        return new ArrayList<>(definitions.values());
    }

    /** The definition for any form of the id ({@code Tree-Axe}, {@code tree_axe}), or {@code null}. */
    public ItemDefinition get(String id) {
        return definitions.get(Names.normalizeId(id));
    }
}
