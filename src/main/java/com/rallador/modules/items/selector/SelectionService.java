/*
 * Keeps one two-corner selection per player UUID in a concurrent map and mirrors each change to a
 * YAML store so it can be read back later. load() repopulates memory from disk, and get() sees
 * only what load() or later updates have put in the map. setPos1 and setPos2 turn a clicked block
 * into a point, derive a new Selection from the current one, and pass it to update(), which stores
 * it in the map and then rewrites and saves that player's YAML entry. clear() drops the entry from
 * both places.
 */
package com.rallador.modules.items.selector;

import com.rallador.storage.YamlStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Holds each player's current region selection. Selections are kept in memory and mirrored to
 * {@code selections.yml} so they survive restarts.
 */
public final class SelectionService {
    private final Plugin plugin;
    private final YamlStore store;
    private final Map<UUID, Selection> selections = new ConcurrentHashMap<>();

    public SelectionService(Plugin plugin) {
        this.plugin = plugin;
        this.store = new YamlStore(plugin, "selections.yml");
    }

    /** Loads every persisted selection into memory. */
    public void load() {
        // Clearing first makes load a full replace, so entries no longer on disk do not linger in
        // memory.
        selections.clear();
        this.store.reload();
        for (String key : this.store.config().getKeys(false)) {
            ConfigurationSection section = this.store.config().getConfigurationSection(key);
            if (section == null) {
                continue;
            }
            // UUID.fromString throws IllegalArgumentException for a non-UUID key; catching it
            // skips only that entry.
            try {
                UUID playerId = UUID.fromString(key);
                Selection selection = Selection.of(
                        section.getString("world"),
                        readPoint(section.getConfigurationSection("pos1")),
                        readPoint(section.getConfigurationSection("pos2")));
                // Selection.of yields the empty selection when the world is missing or both
                // corners are unreadable, and those are not kept.
                if (!selection.isEmpty()) {
                    selections.put(playerId, selection);
                }
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Ignoring selection entry '" + key + "': not a player UUID.");
            }
        }
    }

    private Selection.Point readPoint(ConfigurationSection section) {
        // A corner with any missing or non-integer coordinate reads as null, e.g. {x: 1, y: 2}
        // leaves that corner unset.
        if (section == null || !section.isInt("x") || !section.isInt("y") || !section.isInt("z")) {
            return null;
        }
        return new Selection.Point(section.getInt("x"), section.getInt("y"), section.getInt("z"));
    }

    /** The player's current selection, or {@link Selection#empty()} when they have made none. */
    public Selection get(Player player) {
        if (player == null) {
            return Selection.empty();
        }
        return selections.getOrDefault(player.getUniqueId(), Selection.empty());
    }

    /** Sets the first corner from the given block. */
    public Selection setPos1(Player player, Block block) {
        // When the block's world differs from the stored one, withPos1 drops corner 2, so a stale
        // corner from another world is never paired.
        return update(player, get(player).withPos1(block.getWorld().getName(), point(block)));
    }

    /** Sets the second corner from the given block. */
    public Selection setPos2(Player player, Block block) {
        return update(player, get(player).withPos2(block.getWorld().getName(), point(block)));
    }

    /** Removes the player's selection from memory and disk. */
    public void clear(Player player) {
        if (player == null) {
            return;
        }
        selections.remove(player.getUniqueId());
        // Setting the key to null removes the player's whole section before saving.
        store.config().set(player.getUniqueId().toString(), null);
        store.save();
    }

    private Selection.Point point(Block block) {
        return new Selection.Point(block.getX(), block.getY(), block.getZ());
    }

    private Selection update(Player player, Selection selection) {
        selections.put(player.getUniqueId(), selection);
        write(player.getUniqueId(), selection);
        return selection;
    }

    private void write(UUID playerId, Selection selection) {
        String key = playerId.toString();
        // Wiping the key first removes subkeys the new selection lacks, e.g. a pos2 left over
        // after a world change.
        store.config().set(key, null);
        if (selection.isEmpty()) {
            store.save();
            return;
        }
        store.config().set(key + ".world", selection.world());
        writePoint(key + ".pos1", selection.pos1());
        writePoint(key + ".pos2", selection.pos2());
        store.save();
    }

    private void writePoint(String path, Selection.Point point) {
        // A null corner writes nothing, so load reads it back as null.
        if (point == null) {
            return;
        }
        store.config().set(path + ".x", point.x());
        store.config().set(path + ".y", point.y());
        store.config().set(path + ".z", point.z());
    }
}
