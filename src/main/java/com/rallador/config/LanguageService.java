package com.rallador.config;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Oplossen welke taal de afzender krijgt. Volgorde (vroeg wint):
 * <ol>
 *   <li>rallador.lang.&lt;code&gt; permissie (gekoppeld aan configuratietalen)</li>
 *   <li>client-locale ({@code Player#locale()}), indien ingeschakeld</li>
 *   <li>configuratie-standaard</li>
 * </ol>
 */
public final class LanguageService {

    private List<String> languages = List.of("en");
    private String defaultLanguage = "en";
    private boolean useClientLocale = true;

    /** Laadt/bijwerkt vanuit configuratiewaarden. Aanroepen bij elke herlaading. */
    public void load(List<String> languages, String defaultLanguage, boolean useClientLocale) {
        // A null or empty list becomes ["en"], so getFirst below always has an element.
        this.languages = languages == null || languages.isEmpty() ? List.of("en") : List.copyOf(languages);
        // A blank default falls back to the first configured language; a given default is not
        // checked against the list.
        this.defaultLanguage = normalize(defaultLanguage, this.languages.getFirst());
        this.useClientLocale = useClientLocale;
    }

    public List<String> languages() { return languages; }

    public String defaultLanguage() { return defaultLanguage; }

    public boolean isSupported(String code) {
        return code != null && languages.contains(code.toLowerCase(Locale.ROOT));
    }

    /** De werkelijke oplossing, gebruikt door {@link Messages} via een brug. */
    public String codeFor(CommandSender sender) {
        if (sender instanceof Player player) {
            // Permissions are checked in configured order; a player holding several gets the first
            // listed language.
            for (String code : languages) {
                if (player.hasPermission("rallador.lang." + code)) return code;
            }
            if (useClientLocale) {
                // Only the language part of the locale is used, e.g. nl_NL gives "nl".
                String client = player.locale().getLanguage().toLowerCase(Locale.ROOT);
                if (isSupported(client)) return client;
            }
        }
        // Console and other non-players always get the default language.
        return defaultLanguage;
    }

    private String normalize(String code, String fallback) {
        return code == null || code.isBlank() ? fallback : code.trim().toLowerCase(Locale.ROOT);
    }
}
