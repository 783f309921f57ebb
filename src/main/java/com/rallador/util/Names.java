package com.rallador.util;

import java.util.Locale;
import java.util.StringJoiner;

/**
 * Id and display-name helpers shared by the catalogue and the stacking code.
 */
public final class Names {

    private Names() {
    }

    /** Trimmed, lower-cased and with '-' as '_', so {@code Tree-Axe} and {@code tree_axe} are one id; null gives "". */
    public static String normalizeId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }

    /** {@code iron_golem} or {@code IRON_GOLEM} becomes {@code Iron Golem}. */
    public static String friendly(String id) {
        StringJoiner words = new StringJoiner(" ");
        for (String word : normalizeId(id).split("_")) {
            if (!word.isEmpty()) {
                words.add(Character.toUpperCase(word.charAt(0)) + word.substring(1));
            }
        }
        return words.toString();
    }
}
