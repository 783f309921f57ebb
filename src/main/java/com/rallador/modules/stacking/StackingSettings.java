/*
 * Holds the stacking module's settings, read from stacking.yml by load and then exposed through
 * plain getters. Until load runs, the fields keep their built-in defaults: every world is allowed
 * and no entity type may stack. Each call to load rereads the file, fills missing sections with
 * empty ones so every value falls back to its default, and clamps numbers into fixed ranges. The
 * module's own world lists are combined with the inherited world filter, and entity type names are
 * resolved into a set of living types.
 */
package com.rallador.modules.stacking;

import com.rallador.storage.YamlStore;
import com.rallador.util.Items;
import com.rallador.util.Names;
import com.rallador.util.WorldFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

/**
 * Reads the stacking module's {@code stacking.yml}: merge rules, name display,
 * and which entity types are allowed to stack at all.
 *
 * Storage is YAML (see {@link YamlStore}). Entity type names are validated
 * through {@link Items#livingEntityType(String)}.
 */
public final class StackingSettings {

    private final Plugin plugin;
    private final YamlStore store;

    // --- scan ---
    private int scanIntervalTicks = 20;
    private int stationaryTicks = 60;

    // --- merge ---
    private double mergeRadius = 4.0;
    private double verticalTolerance = 2.0;
    private int maxStackSize = 24;
    private int maxMergesPerScan = 40;

    // --- display ---
    private double nameVisibleDistance = 8.0;
    private String nameFormat = "&e{mob} x{count}{locked}";
    private String lockedMarker = " &6★";

    /**
     * Until load replaces them, this filter allows every world and the empty type set makes
     * isAllowedType false for every type.
     */
    private WorldFilter worlds = WorldFilter.allowAll();
    private Set<EntityType> allowedTypes = EnumSet.noneOf(EntityType.class);

    public StackingSettings(Plugin plugin) {
        this.plugin = plugin;
        this.store = new YamlStore(plugin, "stacking.yml");
    }

    public void load(WorldFilter inheritedWorlds) {
        store.reload();
        ConfigurationSection root = store.config().getConfigurationSection("stacking");
        if (root == null) {
            plugin.getLogger().warning(store.fileName() + " has no 'stacking:' section; falling back to built-in defaults.");
            // An empty section stands in for the missing one, so every lookup below returns its
            // default.
            root = store.config().createSection("stacking");
        }

        ConfigurationSection scan = section(root, "scan");
        // Values below 20 ticks are raised to 20; for example, 5 becomes 20.
        this.scanIntervalTicks = Math.max(20, scan.getInt("interval-ticks", 20));
        this.stationaryTicks = Math.max(0, scan.getInt("stationary-ticks", 60));
        this.maxMergesPerScan = Math.max(1, scan.getInt("max-merges-per-scan", 40));

        ConfigurationSection merge = section(root, "merge");
        // The radius is clamped to the range 0.5 to 16: 20 becomes 16, and 0.2 becomes 0.5.
        this.mergeRadius = Math.max(0.5, Math.min(16.0, merge.getDouble("radius", 4.0)));
        // This line must follow the radius line because the default tolerance is derived from the
        // clamped radius: a radius of 4 gives max(1.5, 2.0) = 2.0, and a radius of 2 gives 1.5. An
        // explicit value is only raised to at least 0.5.
        this.verticalTolerance = Math.max(0.5, merge.getDouble("vertical-tolerance", Math.max(1.5, mergeRadius / 2.0)));
        this.maxStackSize = StackMath.clampMaxStackSize(merge.getInt("max-stack-size", 24));

        ConfigurationSection display = section(root, "display");
        this.nameVisibleDistance = Math.max(0.0, display.getDouble("name-visible-distance", 8.0));
        this.nameFormat = display.getString("name-format", "&e{mob} x{count}{locked}");
        this.lockedMarker = display.getString("locked-marker", " &6★");

        WorldFilter own = WorldFilter.of(root.getStringList("allowed-worlds"), root.getStringList("denied-worlds"));
        // A null inherited filter counts as allow-all. Allow lists are intersected and deny lists
        // are merged, so this module can only narrow the inherited worlds.
        this.worlds = (inheritedWorlds == null ? WorldFilter.allowAll() : inheritedWorlds).and(own);

        // Names that do not resolve are logged and dropped, so an empty result disables stacking
        // without failing the load.
        this.allowedTypes = readTypes(root.getStringList("allowed-types"));
        if (allowedTypes.isEmpty()) {
            plugin.getLogger().warning("No usable entity types in " + store.fileName() + " under 'allowed-types'; nothing will stack.");
        }
    }

    /**
     * Creates the child in the in-memory config when it is missing, so callers never get null.
     */
    private ConfigurationSection section(ConfigurationSection parent, String name) {
        ConfigurationSection child = parent.getConfigurationSection(name);
        return child == null ? parent.createSection(name) : child;
    }

    private Set<EntityType> readTypes(List<String> raw) {
        Set<EntityType> types = EnumSet.noneOf(EntityType.class);
        for (String name : raw) {
            EntityType type = Items.livingEntityType(name);
            if (type == null) {
                plugin.getLogger().warning("Unknown or non-living entity type '" + name + "' in "
                        + store.fileName() + "; skipping it.");
                continue;
            }
            types.add(type);
        }
        return types;
    }

    public int scanIntervalTicks() { return scanIntervalTicks; }
    public int stationaryTicks() { return stationaryTicks; }
    public double mergeRadius() { return mergeRadius; }
    public double verticalTolerance() { return verticalTolerance; }
    public int maxStackSize() { return maxStackSize; }
    public int maxMergesPerScan() { return maxMergesPerScan; }
    public double nameVisibleDistance() { return nameVisibleDistance; }
    public String nameFormat() { return nameFormat; }
    public String lockedMarker() { return lockedMarker; }
    public WorldFilter worlds() { return worlds; }
    public Set<EntityType> allowedTypes() { return allowedTypes; }

    /**
     * A null type returns false instead of being looked up in the set.
     */
    public boolean isAllowedType(EntityType type) {
        return type != null && allowedTypes.contains(type);
    }

    /** Sorted, human-friendly names of allowed types. */
    public List<String> allowedTypeNames() {
        List<String> names = new ArrayList<>(allowedTypes.size());
        for (EntityType type : allowedTypes) {
            names.add(Names.friendly(type.getKey().getKey()));
        }
        // EnumSet iterates in enum declaration order, so the friendly names are sorted here to
        // give alphabetical output.
        names.sort(Comparator.naturalOrder());
        return names;
    }

    public String fileName() { return store.fileName(); }
}
