package com.rallador.module;

import com.rallador.RallaDorPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Houdt de geregistreerde modules op volgorde en schakelt ze via {@code modules.<id>} in config.yml
 * (aan als die ontbreekt). Een module die niet inschakelt blijft uit; de andere gaan door.
 */
public final class ModuleManager {

    private final RallaDorPlugin plugin;
    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final Set<String> active = new LinkedHashSet<>();

    public ModuleManager(RallaDorPlugin plugin) {
        this.plugin = plugin;
    }

    public void register(Module module) {
        modules.put(module.id(), module);
    }

    public void enableAll() {
        for (Module module : modules.values()) {
            if (!plugin.getConfig().getBoolean("modules." + module.id(), true)) {
                continue;
            }
            try {
                module.enable(plugin);
                active.add(module.id());
            } catch (ModuleDependencyException e) {
                plugin.getLogger().warning("Module '" + module.id() + "' is not enabled: " + e.getMessage());
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Module '" + module.id() + "' failed to enable.", e);
            }
        }
    }

    /**
     * Schakelt de actieve modules in omgekeerde volgorde uit, zodat een module uitgaat vóór waar ze
     * van afhangt.
     */
    public void disableAll() {
        List<String> ids = new ArrayList<>(active);
        for (int i = ids.size() - 1; i >= 0; i--) {
            modules.get(ids.get(i)).disable();
        }
        active.clear();
    }

    public void reloadAll() {
        for (String id : active) {
            modules.get(id).reload();
        }
    }

    public boolean isActive(String id) {
        return active.contains(id);
    }

    public List<String> activeIds() {
        return List.copyOf(active);
    }

    public List<String> registeredIds() {
        return List.copyOf(modules.keySet());
    }
}
