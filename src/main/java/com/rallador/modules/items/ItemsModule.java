package com.rallador.modules.items;

import com.rallador.RallaDorPlugin;
import com.rallador.modules.items.area.AreaBreakListener;
import com.rallador.modules.items.area.AreaBreakService;
import com.rallador.modules.items.selector.SelectionService;
import com.rallador.modules.items.selector.SelectorListener;

/**
 * The items module: the custom catalogue items — area mining, tree felling and the selector wand — together with the {@code /customitem} command.
 *
 * <p>Items are not hardcoded: each is a definition in the catalogue file loaded by {@link ItemCatalog}.
 */
public final class ItemsModule implements com.rallador.module.Module {

    private RallaDorPlugin plugin;
    private ItemCatalog catalog;
    private ItemRegistry registry;
    private AreaBreakService areaBreak;
    private SelectionService selections;

    @Override
    public String id() {
        return "items";
    }

    @Override
    public void enable(RallaDorPlugin plugin) {
        this.plugin = plugin;
        this.catalog = new ItemCatalog(plugin);
        // The catalogue is loaded before the registry and the services that read it are built.
        this.catalog.load(plugin.worlds());
        this.registry = new ItemRegistry(plugin, catalog);
        this.areaBreak = new AreaBreakService(plugin, registry);
        this.selections = new SelectionService(plugin);
        this.selections.load();

        // Listeners are registered only after every service they hold exists, so no event reaches
        // a half-built module.
        plugin.getServer().getPluginManager().registerEvents(new AreaBreakListener(registry, areaBreak), plugin);
        plugin.getServer().getPluginManager().registerEvents(new SelectorListener(plugin, registry, selections), plugin);

        new CustomItemCommand(plugin, registry, selections).register("customitem");

        // Published so other modules can look up the running items and selections.
        plugin.services().register(ItemRegistry.class, registry);
        plugin.services().register(SelectionService.class, selections);

        plugin.getLogger().info("Loaded " + catalog.size() + " catalogue item(s) from " + catalog.fileName() + ".");
    }

    @Override
    public void reload() {
        // Null means enable never ran, so there is nothing to reload.
        if (plugin == null) {
            return;
        }
        // Start again from every kind active before the catalogue is reloaded.
        registry.activateAllKinds();
        catalog.load(plugin.worlds());
        selections.load();
        // Any sweep state left over from before the reload is dropped.
        areaBreak.clear();
    }

    @Override
    public void disable() {
        if (areaBreak != null) {
            // Null when enable never ran.
            areaBreak.clear();
        }
    }
}
