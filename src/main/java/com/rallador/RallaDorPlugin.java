package com.rallador;

import com.rallador.config.LanguageService;
import com.rallador.config.Messages;
import com.rallador.module.ModuleManager;
import com.rallador.module.Services;
import com.rallador.modules.items.ItemKind;
import com.rallador.modules.items.ItemRegistry;
import com.rallador.modules.items.ItemsModule;
import com.rallador.modules.stacking.StackingModule;
import com.rallador.util.WorldFilter;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * RallaDor, een admin-kit.
 *
 * <p>Het fundament bestaat uit commando's ({@link RallaDorCommand}),
 * taalbestanden ({@link LanguageService} + {@link Messages}), config
 * (config.yml, worlds.allowed/denied geladen door {@link WorldFilter}),
 * en een modulesysteem ({@link ModuleManager}). Modules worden in
 * {@link #onEnable()} geregistreerd.
 */
public final class RallaDorPlugin extends JavaPlugin {

    private Messages messages;
    private LanguageService languages;
    private Services services;
    private ModuleManager modules;
    /**
     * Allow-all starting value, so worlds() never returns null before loadCoreConfig has run.
     */
    private WorldFilter worlds = WorldFilter.allowAll();

    @Override
    public void onEnable() {
        // The default files are written before anything reads config or language files, so a fresh
        // data folder is used on the first start.
        saveDefaultConfig();
        saveBundledDefaults();

        services = new Services();
        languages = new LanguageService();
        // Messages keeps this default language for its whole life; a reload only refreshes the
        // default held by LanguageService.
        messages = new Messages(this, getConfig().getString("default-language", "en"));
        // The lambda reads languages when called, so it sees the state set by later load calls.
        messages.setLanguageResolver(sender -> languages.codeFor(sender));

        // Runs before the modules are registered, so languages, messages and the world filter are
        // loaded when the modules enable.
        loadCoreConfig();

        // Bekabelde modules.
        modules = new ModuleManager(this);
        modules.register(new ItemsModule());
        modules.register(new StackingModule());
        modules.enableAll();

        // Zonder Stacking bestaan de stapel-items niet: registreer ze niet.
        applyStackingGate();

        new RallaDorCommand(this).register("rallador");

        getLogger().info("RallaDor enabled with modules: "
                + (modules.activeIds().isEmpty() ? "none" : String.join(", ", modules.activeIds())));
    }

    @Override
    public void onDisable() {
        // Null checks cover an onEnable that failed before these fields were set.
        if (modules != null) modules.disableAll();
        if (services != null) services.clear();
    }

    /** Herlaadt config en alle taalbestanden; laadt de modules opnieuw. */
    public void reloadEverything() {
        reloadConfig();
        loadCoreConfig();
        // The gate runs after the modules reload, so the deactivation applies to the state
        // reloadAll leaves behind.
        modules.reloadAll();
        applyStackingGate();
    }

    /** Laadt taalbestanden en de worldgate opnieuw uit de (opnieuw ingelezen) config. */
    private void loadCoreConfig() {
        List<String> codes = languageCodes();
        languages.load(codes, getConfig().getString("default-language", "en"),
                getConfig().getBoolean("use-client-locale", true));
        messages.load(codes);
        worlds = WorldFilter.of(getConfig().getStringList("worlds.allowed"), getConfig().getStringList("worlds.denied"));
    }

    /** De stapel-specifieke items die zonder de Stacking-module niets doen. */
    private static final Set<ItemKind> STACK_KINDS =
            EnumSet.of(ItemKind.STACK_NAMETAG, ItemKind.MOB_CAGE, ItemKind.STACK_SEPARATOR);

    /**
     * Zonder Stacking-module worden de stapel-items in de catalogue
     * gedeactiveerd. Wordt ook bij herladen toegepast.
     */
    private void applyStackingGate() {
        // With stacking active this returns without touching the registry, so nothing is
        // reactivated here.
        if (modules.isActive("stacking")) return;
        services.get(ItemRegistry.class).ifPresent(registry -> {
            int affected = registry.deactivateKinds(STACK_KINDS);
            if (affected > 0) {
                getLogger().info("Stacking module is off: " + affected
                        + " catalogue item(s) (stack nametag, mob cage, separator) are not registered. The item catalogue and the area tools are unaffected.");
            }
        });
    }

    /** Talencodes uit config (standaard en, nl), met veilige terugval. */
    private List<String> languageCodes() {
        List<String> configured = getConfig().getStringList("languages");
        // A missing or empty list gives en and nl; a configured list is used as is.
        return configured.isEmpty() ? List.of("en", "nl") : configured;
    }

    /**
     * Kopieert gebundelde bestanden naar de datamap zodat ze bewerkbaar
     * worden. Bestaande bestanden met dezelfde naam blijven ongemoeid
     * (saveResource met replace = false).
     */
    private void saveBundledDefaults() {
        for (String resource : List.of(
                "lang/messages_en.yml",
                "lang/messages_nl.yml",
                "items.yml",
                "stacking.yml")) {
            // Alleen opslaan als de bron in de jar zit; anders faalt saveResource.
            if (getResource(resource) != null) saveResource(resource, false);
        }
    }

    public Messages messages() { return messages; }
    public LanguageService languages() { return languages; }
    public Services services() { return services; }
    public ModuleManager modules() { return modules; }
    public WorldFilter worlds() { return worlds; }
}
