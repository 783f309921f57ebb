/*
 * Wraps one YAML file in the plugin's data folder. reload replaces the in-memory configuration
 * with the file's contents, config exposes it for reading and editing, and save writes it back.
 * Until the first reload the configuration is empty.
 */
package com.rallador.storage;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Eén YAML-bestand in de datamap van de plugin. Een ontbrekend bestand leest als leeg.
 */
public final class YamlStore {

    private final Plugin plugin;
    private final String fileName;
    private final File file;
    private YamlConfiguration config = new YamlConfiguration();

    public YamlStore(Plugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
        this.file = new File(plugin.getDataFolder(), fileName);
    }

    public void reload() {
        // Edits made through config() and not yet saved are lost here.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public YamlConfiguration config() {
        return config;
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed save is only logged; callers are not told.
            plugin.getLogger().log(Level.WARNING, "Could not save " + fileName + ".", e);
        }
    }

    public String fileName() {
        return fileName;
    }
}
