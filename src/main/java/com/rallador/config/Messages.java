package com.rallador.config;

import com.rallador.util.Text;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Leest vertaalsleutels in punt-pad-stijl.
 *
 * <pre>
 * core:
 *   status-header: "&b&lRallaDor &7v{version}"
 *   reloaded: "Reloaded"
 * </pre>
 *
 * <p>Oplossing: eerst het live bestand, daarna de gebundelde standaard van
 * dezelfde taal, dan de standaardtaal, dan "missing:&lt;pad&gt;" zodat
 * vertaalfouten ook zichtbaar zijn.
 */
public final class Messages {

    /** Oplosser: welke taalcode iemand krijgt. */
    @FunctionalInterface
    public interface LanguageResolver {
        String codeFor(CommandSender sender);
    }

    private final Plugin plugin;
    private final String defaultLanguage;

    /** Code → live bestand in de datamap (serveroverschrijvingen). */
    private final Map<String, YamlConfiguration> live = new HashMap<>();
    /** Code → gebundelde jar-standaarden. */
    private final Map<String, YamlConfiguration> bundled = new HashMap<>();

    /**
     * Until a resolver is set every sender gets the default language, because null fails the check
     * in languageCode.
     */
    private LanguageResolver languageResolver = sender -> null; // wordt bij setup gekoppeld
    private String prefix = "";

    public Messages(Plugin plugin, String defaultLanguage) {
        this.plugin = plugin;
        // A blank or null default becomes "en".
        this.defaultLanguage = defaultLanguage == null || defaultLanguage.isBlank() ? "en" : defaultLanguage;
    }

    public void setLanguageResolver(LanguageResolver resolver) {
        // Null is ignored and keeps the previous resolver.
        if (resolver != null) this.languageResolver = resolver;
    }

    /**
     * Taalbestanden laden voor de gegeven codes. Elk krijgt zowel zijn live
     * (overschrijving) bestand als zijn gebundelde terugval-standaard geladen.
     * Aanroepen bij elk start/herlaad moment.
     */
    public void load(List<String> languages) {
        // Both maps are cleared so a language removed from the list does not linger after a
        // reload.
        live.clear();
        bundled.clear();
        for (String code : languages) {
            // Always stored, even when the file does not exist, so every listed code counts as
            // loaded in languageCode.
            live.put(code, loadLive(code));
            YamlConfiguration bundledConfig = loadBundled(code);
            // Stored only when the jar has a file for this code.
            if (bundledConfig != null) bundled.put(code, bundledConfig);
        }
        // Read after both maps are filled; the prefix always comes from the default language,
        // whatever the sender's language.
        prefix = raw(defaultLanguage, "prefix");
        // A missing prefix becomes "" instead of putting "missing:prefix" in front of every
        // message.
        if (prefix.startsWith("missing:")) prefix = "";
    }

    /** Geladen talen. */
    public List<String> loadedLanguages() {
        // Order follows the HashMap, not the configured list.
        return List.copyOf(live.keySet());
    }

    public String defaultLanguage() {
        return defaultLanguage;
    }

    private YamlConfiguration loadLive(String code) {
        // The code goes into the filename unchanged, so its case must match the file on disk.
        File file = new File(plugin.getDataFolder(), "lang/messages_" + code + ".yml");
        return YamlConfiguration.loadConfiguration(file);
    }

    private YamlConfiguration loadBundled(String code) {
        try (InputStream in = plugin.getResource("lang/messages_" + code + ".yml")) {
            if (in == null) return null;
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Opgeloste taalcode voor een afzender (permissie, locale, standaard). */
    public String languageOf(CommandSender sender) {
        return languageCode(sender);
    }

    private String languageCode(CommandSender sender) {
        String code = languageResolver.codeFor(sender);
        // A resolved code is only accepted if it was loaded; anything else gets the default
        // language.
        if (code != null && (live.containsKey(code) || bundled.containsKey(code))) {
            return code;
        }
        return defaultLanguage;
    }

    /** Onbewerkte terugval-keten: live → gebundelde standaard → standaardtaal → missing. */
    public String raw(CommandSender sender, String path) {
        return raw(languageCode(sender), path);
    }

    /** Keten voor een specifieke code (ook gebruikt voor de prefix tijdens load). */
    public String raw(String code, String path) {
        YamlConfiguration liveConfig = live.get(code);
        // isString means a list at this path counts as missing for text lookups.
        if (liveConfig != null && liveConfig.isString(path)) return liveConfig.getString(path);
        YamlConfiguration bundledConfig = bundled.get(code);
        if (bundledConfig != null && bundledConfig.isString(path)) return bundledConfig.getString(path);
        // The recursive call uses the default code, so it happens at most once: nl without
        // core.reloaded tries en, then gives "missing:core.reloaded".
        if (!code.equals(defaultLanguage)) return raw(defaultLanguage, path);
        return "missing:" + path;
    }

    /** Onbewerkte lijst met dezelfde terugval-keten. */
    private List<String> rawList(String code, String path) {
        YamlConfiguration liveConfig = live.get(code);
        if (liveConfig != null && liveConfig.isList(path)) return liveConfig.getStringList(path);
        YamlConfiguration bundledConfig = bundled.get(code);
        if (bundledConfig != null && bundledConfig.isList(path)) return bundledConfig.getStringList(path);
        if (!code.equals(defaultLanguage)) return rawList(defaultLanguage, path);
        // A missing list gives an empty list, not a marker, so sendList then sends nothing.
        return List.of();
    }

    /** Of de sleutel als tekst gevonden wordt, terugval naar de standaardtaal meegerekend. */
    public boolean has(CommandSender sender, String path) {
        // A real text that itself starts with "missing:" also counts as absent.
        return !raw(sender, path).startsWith("missing:");
    }

    /** Onbewerkt, met placeholders ({@code {naam}}); geen prefix, geen kleurvertaling. */
    public String text(CommandSender sender, String path) {
        return text(sender, path, Map.of());
    }

    public String text(CommandSender sender, String path, Map<String, String> placeholders) {
        return Text.replace(raw(languageCode(sender), path), placeholders);
    }

    /** Onbewerkte tekstlijnen met placeholders; geen prefix. */
    public List<String> lines(CommandSender sender, String path) {
        return lines(sender, path, Map.of());
    }

    public List<String> lines(CommandSender sender, String path, Map<String, String> placeholders) {
        List<String> source = rawList(languageCode(sender), path);
        List<String> result = new ArrayList<>(source.size());
        for (String line : source) result.add(Text.replace(line, placeholders));
        return result;
    }

    /** Opgeloste component voor {@code path} voor de afzender, zonder placeholders. */
    public Component get(CommandSender sender, String path) {
        return get(sender, path, Map.of());
    }

    public Component get(CommandSender sender, String path, Map<String, String> placeholders) {
        // The prefix is joined to the raw text before conversion, so both become one component.
        return Text.component(prefix + text(sender, path, placeholders));
    }

    /** Zelfde als {@link #get} maar zonder de prefix (actionbar, quote-banner, …). */
    public Component bare(CommandSender sender, String path, Map<String, String> placeholders) {
        return Text.component(text(sender, path, placeholders));
    }

    /** Verzendt één bericht met prefix. */
    public void send(CommandSender sender, String path) {
        sender.sendMessage(get(sender, path));
    }

    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        sender.sendMessage(get(sender, path, placeholders));
    }

    /** Verzendt een lijst met berichten, zonder prefix, met placeholders. */
    public void sendList(CommandSender sender, String path, Map<String, String> placeholders) {
        for (String line : lines(sender, path, placeholders)) {
            sender.sendMessage(Text.component(line));
        }
    }

    /** Verzendt die component in de actionbar van de speler (geen prefix). */
    public void actionBar(Player player, String path, Map<String, String> placeholders) {
        player.sendActionBar(bare(player, path, placeholders));
    }

    public String prefix() {
        return prefix;
    }
}
