package com.rallador.modules.stacking;

import com.rallador.util.Names;

import java.util.Locale;

/**
 * The parsed contents of a filled mob cage. {@code typeName} is an {@link org.bukkit.entity.EntityType}
 * name stored as a string. {@code locked} preserves whether the stack was locked when it was
 * captured. The encoded form is {@code TYPE:COUNT:LOCK}.
 */
public record CagePayload(String typeName, int count, boolean locked) {
    private static final char SEPARATOR = ':';

    public CagePayload {
        // A null type becomes "". The count is clamped to at least 1, so new CagePayload(t, 0,
        // false) stores 1.
        typeName = typeName == null ? "" : Names.normalizeId(typeName).toUpperCase(Locale.ROOT);
        count = Math.max(StackMath.MIN_COUNT, count);
    }

    /** Encodes this payload into its compact single-string form. */
    public String encode() {
        // For example, ("ZOMBIE", 12, true) encodes as "ZOMBIE:12:1".
        return typeName + SEPARATOR + count + SEPARATOR + (locked ? '1' : '0');
    }

    /**
     * Parses an encoded payload. Returns {@code null} for blank or malformed input so callers can
     * show an "empty cage" message instead of propagating an exception.
     */
    public static CagePayload decode(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            return null;
        }
        // Any parts after the third are ignored. A missing third part means unlocked.
        String[] parts = encoded.trim().split(String.valueOf(SEPARATOR));
        if (parts.length < 2) {
            return null;
        }
        String typeName = Names.normalizeId(parts[0]).toUpperCase(Locale.ROOT);
        if (typeName.isEmpty()) {
            return null;
        }
        int count;
        try {
            count = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException ex) {
            return null;
        }
        // Unlike the constructor, decode rejects counts below 1 instead of clamping them.
        if (count < 1) {
            return null;
        }
        // The lock flag accepts "1" or "true" in any case. Anything else reads as unlocked.
        boolean locked = parts.length > 2 && ("1".equals(parts[2].trim()) || "true".equalsIgnoreCase(parts[2].trim()));
        return new CagePayload(typeName, count, locked);
    }

    /** A copy of this payload with its count increased by {@code extra}. */
    public CagePayload plus(int extra) {
        // A negative extra is treated as 0, so plus() never lowers the count.
        return new CagePayload(typeName, count + Math.max(0, extra), locked);
    }

    /** The player-facing name of the mob, derived from the stored type name. */
    public String friendlyName() {
        return Names.friendly(typeName);
    }
}
