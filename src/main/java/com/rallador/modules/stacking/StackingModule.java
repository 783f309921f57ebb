/*
 * Wires the stacking feature into the plugin. enable stops with a dependency exception when no
 * item registry service exists, then loads settings and builds the key store and StackService. It
 * creates the three item services that share that StackService, registers their listener and the
 * stackablemobs command, publishes StackService as a service and starts its periodic scan. reload
 * reads settings again into the same object and restarts the scan; disable stops it.
 */
package com.rallador.modules.stacking;

import com.rallador.RallaDorPlugin;
import com.rallador.module.ModuleDependencyException;
import com.rallador.modules.items.ItemRegistry;

/**
 * Turns co-located mobs of the same type into stacks: single entities whose count lives on a
 * persistent {@code stack_count} key.
 */
public final class StackingModule implements com.rallador.module.Module {

    private RallaDorPlugin plugin;
    private StackingSettings settings;
    private StackService stacks;

    @Override
    public String id() {
        return "stacking";
    }

    @Override
    public void enable(RallaDorPlugin plugin) throws ModuleDependencyException {
        this.plugin = plugin;

        // Throwing here aborts enable before any listener, command or task is registered.
        ItemRegistry registry = plugin.services().get(ItemRegistry.class).orElseThrow(() ->
                new ModuleDependencyException("the 'items' module is disabled, so the stack items cannot be registered."));

        this.settings = new StackingSettings(plugin);
        settings.load(plugin.worlds());

        StackKeys keys = new StackKeys(plugin);
        this.stacks = new StackService(plugin, settings, keys);

        StackNametagService nametags = new StackNametagService(plugin, registry, stacks);
        MobCageService cages = new MobCageService(plugin, registry, stacks);
        SeparatorService separators = new SeparatorService(plugin, registry, stacks);

        plugin.getServer().getPluginManager().registerEvents(
                new StackItemListener(stacks, nametags, cages, separators), plugin);

        new StackableMobsCommand(plugin, settings).register("stackablemobs");

        plugin.services().register(StackService.class, stacks);
        // Started last, once the listener, command and service registration are in place.
        stacks.start();

        plugin.getLogger().info("Stacking core ready: " + settings.allowedTypes().size()
                + " mob type(s), max stack " + settings.maxStackSize()
                + ", scan every " + settings.scanIntervalTicks() + " ticks.");
    }

    @Override
    public void reload() {
        // plugin is assigned before the dependency check, so a failed enable leaves settings null
        // and this guard skips reload.
        if (settings == null || plugin == null) {
            return;
        }
        settings.load(plugin.worlds());
        // start cancels any running task before scheduling a new one, so a changed scan interval
        // takes effect and repeated reloads leave only one timer.
        stacks.start();
    }

    @Override
    public void disable() {
        if (stacks != null) {
            stacks.stop();
        }
    }
}
