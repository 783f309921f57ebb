package com.rallador.util;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Centralized color parsing used by the entire plugin.
 *
 * <p>Supports the classic {@code &} legacy codes and the {@code &#RRGGBB} hex
 * form. Text is built with {@link LegacyComponentSerializer}.
 */
public final class Text {

    /**
     * '&' marks codes and '&#' introduces hex, so &#FF8800Hi shows orange Hi and &lHi shows bold
     * Hi.
     */
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .hexCharacter('#')
            .build();

    private Text() {
    }

    /**
     * Parses a colored string with {@code &} and {@code &#RRGGBB} codes into a
     * {@link Component}.
     */
    public static Component component(String input) {
        // A null input renders as empty text.
        return SERIALIZER.deserialize(input == null ? "" : input);
    }

    /**
     * Substitutes {@code {placeholder}} tokens, then parses color codes.
     */
    public static Component component(String input, Map<String, String> placeholders) {
        return component(replace(input, placeholders));
    }

    /**
     * Parses a string for item display names and lore, forcing italic off.
     * Minecraft italicizes custom item names by default.
     */
    public static Component itemText(String input) {
        return component(input).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Parses a list of strings for item lore (non-italic).
     */
    public static List<Component> itemLore(List<String> lines) {
        if (lines == null) {
            return List.of();
        }
        return lines.stream().map(Text::itemText).toList();
    }

    /**
     * Replaces {@code {key}} tokens in a string with their values.
     */
    public static String replace(String input, Map<String, String> placeholders) {
        // Without placeholders the input comes back unchanged, and null becomes an empty string.
        if (input == null || placeholders == null || placeholders.isEmpty()) {
            return input == null ? "" : input;
        }
        String result = input;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Tokens are replaced in the map's iteration order, so a value that itself contains a
            // {token} may be replaced by a later entry. Values must be non-null, since
            // String.replace rejects null.
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }

    /**
     * Strips legacy and hex color/format codes from a string, useful for
     * comparing or logging plain text.
     */
    public static String stripColors(String input) {
        if (input == null) {
            return "";
        }
        // Hex codes are removed before single codes: &#FFAA00Hi &lthere becomes Hi there.
        return input.replaceAll("(?i)[&§]#[0-9A-F]{6}", "").replaceAll("(?i)[&§][0-9A-FK-ORX]", "");
    }
}
