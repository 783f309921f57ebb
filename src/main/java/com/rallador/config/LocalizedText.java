package com.rallador.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Een naam of beschrijving die optioneel per taal verschilt.
 *
 * <p>In het bestand kan zo'n waarde gewoon een string zijn, of een blok met een
 * string per taalcode.
 *
 * <pre>
 * name: Werkt direct
 * description: Beschrijving
 *
 * name:
 *   en: Works directly
 *   nl: Werkt direct
 * description:
 *   en: One worker, one cage and auto-stack are on the tool.
 *   nl: Houwer, kooi en autostapelen zitten op de tool.
 * </pre>
 *
 * <p>Ontbreekt een taal, dan valt dat terug op de standaardtaal en dan op
 * alles wat er is.
 */
public final class LocalizedText {

    /** Tekst zonder taal, dan wint deze. Null als tekst per taal gebruikt wordt. */
    private final String plain;

    /** Tekst per taalcode. Lege map als tekst zonder taal gebruikt wordt. */
    private final Map<String, String> byLanguage;

    private LocalizedText(String plain, Map<String, String> byLanguage) {
        this.plain = plain;
        this.byLanguage = byLanguage;
    }

    /** Zonder taal. */
    public static LocalizedText of(String value) {
        // Null becomes "", so this form always has a non-null plain value that get returns for
        // every language.
        return new LocalizedText(value == null ? "" : value, Map.of());
    }

    /** Per taal. Voor in code en ingebouwde standaarden. */
    public static LocalizedText of(Map<String, String> byLanguage) {
        // An empty map gives the plain form with "", not a per-language instance.
        if (byLanguage == null || byLanguage.isEmpty()) return of("");
        Map<String, String> values = new LinkedHashMap<>();
        byLanguage.forEach((language, value) -> {
            // Unlike LocalizedLines, an empty string is kept as a language value.
            if (language != null && value != null) {
                values.put(language.toLowerCase(Locale.ROOT), value);
            }
        });
        return values.isEmpty() ? of("") : new LocalizedText(null, Collections.unmodifiableMap(values));
    }

    /**
     * Leest vanaf {@code key} in {@code section}, in beide vormen.
     * Ontbreekt de sleutel, of staat er geen enkele taalwaarde in: {@code fallback}.
     */
    public static LocalizedText read(ConfigurationSection section, String key, String fallback) {
        // Without a section the fallback is used as plain text.
        if (section == null) return of(fallback);

        // Only a string value counts as the plain form; anything that is neither a string nor a
        // section yields the fallback.
        if (section.isString(key)) return of(section.getString(key, fallback));

        ConfigurationSection node = section.getConfigurationSection(key);
        if (node == null) return of(fallback);
        Map<String, String> values = new LinkedHashMap<>();
        for (String language : node.getKeys(false)) {
            String value = node.getString(language);
            if (value != null) {
                values.put(language.toLowerCase(Locale.ROOT), value);
            }
        }
        // A block with no usable language entries also yields the fallback.
        return values.isEmpty() ? of(fallback) : new LocalizedText(null, Collections.unmodifiableMap(values));
    }

    public boolean isEmpty() {
        return byLanguage.isEmpty() && (plain == null || plain.isEmpty());
    }

    /**
     * De tekst voor een taal. Onbekend, of ontbreekt: de standaardtaal.
     * Dan de eerste die er is. Zonder taal: die.
     */
    public String get(String language, String defaultLanguage) {
        // Plain text wins for every language, including "".
        if (plain != null) return plain;

        String value = language == null ? null
                : byLanguage.get(language.toLowerCase(Locale.ROOT));
        if (value != null) return value;

        value = defaultLanguage == null ? null
                : byLanguage.get(defaultLanguage.toLowerCase(Locale.ROOT));
        if (value != null) return value;

        // Last resort is the first language in source order; "" only when the map is empty.
        return byLanguage.values().stream().findFirst().orElse("");
    }
}
