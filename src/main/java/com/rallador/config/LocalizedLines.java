package com.rallador.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Een lijst tekstregels die optioneel per taal verschilt.
 *
 * <p>In het bestand kan een regel-lijst direct staan, of als blok met een
 * regel-lijst per taalcode. Een andere structuur levert een lege waarde op.
 *
 * <pre>
 * how-to:
 *   - "Persistent kooi (blijft nadat je uitlogt):"
 *   - "/cage <naam>  (maakt een ... )"
 *
 * how-to:
 *   en:
 *     - "Persistent cage (stays after logout):"
 *   nl:
 *     - "Persistente kooi (blijft na het uitloggen):"
 * </pre>
 *
 * <p>Ontbreekt een taal, dan valt dat terug op de standaardtaal.
 */
public final class LocalizedLines {

    /** Regels zonder taal, dan winnen deze. Null als regels per taal gebruikt worden. */
    private final List<String> plain;

    /** Regels per taalcode. Lege map als regels zonder taal gebruikt worden. */
    private final Map<String, List<String>> byLanguage;

    private LocalizedLines(List<String> plain, Map<String, List<String>> byLanguage) {
        this.plain = plain;
        this.byLanguage = byLanguage;
    }

    /** Zonder taal. */
    public static LocalizedLines of(List<String> lines) {
        // List.copyOf rejects null elements; a null list becomes empty.
        return new LocalizedLines(lines == null ? List.of() : List.copyOf(lines), Map.of());
    }

    /** Per taal. Voor in code en ingebouwde standaarden. */
    public static LocalizedLines ofLanguages(Map<String, List<String>> byLanguage) {
        if (byLanguage == null || byLanguage.isEmpty()) return empty();
        Map<String, List<String>> values = new LinkedHashMap<>();
        byLanguage.forEach((language, lines) -> {
            // Entries with a null key, or null or empty lines, are dropped; if all are dropped the
            // result is empty().
            if (language != null && lines != null && !lines.isEmpty()) {
                // Keys are lowercased so get matches regardless of case; two keys differing only
                // in case leave the later one.
                values.put(language.toLowerCase(Locale.ROOT), List.copyOf(lines));
            }
        });
        // LinkedHashMap keeps source order, which decides the last-resort pick in get.
        return values.isEmpty() ? empty() : new LocalizedLines(null, Collections.unmodifiableMap(values));
    }

    public static LocalizedLines empty() {
        return of(List.of());
    }

    /** Leest vanaf {@code key} in {@code section}, in beide vormen. */
    public static LocalizedLines read(ConfigurationSection section, String key) {
        if (section == null || !section.isSet(key)) return empty();

        // A list at the key means the plain form, even though per-language blocks are also
        // supported.
        if (section.isList(key)) return of(section.getStringList(key));

        ConfigurationSection node = section.getConfigurationSection(key);
        // A scalar value is neither a list nor a section and gives an empty result.
        if (node == null) return empty();
        Map<String, List<String>> values = new LinkedHashMap<>();
        for (String language : node.getKeys(false)) {
            // A language whose value is not a list reads as empty and is skipped.
            List<String> lines = node.getStringList(language);
            if (!lines.isEmpty()) {
                values.put(language.toLowerCase(Locale.ROOT), List.copyOf(lines));
            }
        }
        return values.isEmpty() ? empty() : new LocalizedLines(null, Collections.unmodifiableMap(values));
    }

    public boolean isEmpty() {
        // Per-language instances always hold at least one non-empty list, so only the plain form
        // can be empty here.
        return byLanguage.isEmpty() && (plain == null || plain.isEmpty());
    }

    /**
     * De regels voor een taal. Onbekend, of ontbreekt: de standaardtaal.
     * Dan de eerste die er is. Zonder taal: die.
     */
    public List<String> get(String language, String defaultLanguage) {
        // Plain lines are returned for every language, even when the list is empty.
        if (plain != null) return plain;

        List<String> lines = language == null ? null
                : byLanguage.get(language.toLowerCase(Locale.ROOT));
        if (lines != null) return lines;

        lines = defaultLanguage == null ? null
                : byLanguage.get(defaultLanguage.toLowerCase(Locale.ROOT));
        if (lines != null) return lines;

        // Last resort is the first language in source order: with de then en, asking fr with
        // default nl returns the de lines.
        return byLanguage.values().stream().findFirst().orElse(List.of());
    }
}
