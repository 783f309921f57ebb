package com.rallador.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Allow/deny list for worlds.
 *
 * <ul>
 *   <li>an empty allow list means "every world";</li>
 *   <li>the deny list always wins over the allow list;</li>
 *   <li>matching is case-insensitive.</li>
 * </ul>
 * Global and per-module lists are combined with {@link #and(WorldFilter)}.
 */
public final class WorldFilter {

    /**
     * Shared unrestricted instance. of() returns it whenever both lists come out empty.
     */
    private static final WorldFilter ALLOW_ALL = new WorldFilter(Set.of(), Set.of());

    /** The allow list of two filters with no world in common: blank names are never kept, so it matches none. */
    private static final Set<String> NO_WORLD = Set.of("");

    private final Set<String> allowed;
    private final Set<String> denied;

    private WorldFilter(Set<String> allowed, Set<String> denied) {
        this.allowed = allowed;
        this.denied = denied;
    }

    public static WorldFilter allowAll() {
        return ALLOW_ALL;
    }

    public static WorldFilter of(List<String> allowed, List<String> denied) {
        Set<String> allowSet = lowercase(allowed);
        Set<String> denySet = lowercase(denied);
        return (allowSet.isEmpty() && denySet.isEmpty()) ? ALLOW_ALL : new WorldFilter(allowSet, denySet);
    }

    /**
     * Null and blank entries are dropped and the rest are trimmed and lowercased. The result is
     * immutable, so and() can reuse a set without copying it.
     */
    private static Set<String> lowercase(List<String> values) {
        if (values == null || values.isEmpty()) {
            return Set.of();
        }
        Set<String> result = new LinkedHashSet<>();
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                result.add(value.trim().toLowerCase(Locale.ROOT));
            }
        }
        return Set.copyOf(result);
    }

    /**
     * @param worldName the world name, or {@code null} (treated as not allowed)
     */
    public boolean allows(String worldName) {
        if (worldName == null) {
            return false;
        }
        // The queried name is lowercased but not trimmed, so World_Nether matches a configured
        // world_nether.
        String key = worldName.toLowerCase(Locale.ROOT);
        if (denied.contains(key)) {
            return false;
        }
        return allowed.isEmpty() || allowed.contains(key);
    }

    /**
     * @return {@code true} if this filter has no restrictions at all
     */
    public boolean allowsEverything() {
        return allowed.isEmpty() && denied.isEmpty();
    }

    /**
     * Combines with another filter: allow lists are intersected (an empty one
     * places no restriction) and deny lists are merged.
     */
    public WorldFilter and(WorldFilter other) {
        // An unrestricted side adds nothing, so the other filter is returned as is.
        if (other == null || other.allowsEverything()) {
            return this;
        }
        if (allowsEverything()) {
            return other;
        }
        Set<String> mergedAllow;
        if (allowed.isEmpty()) {
            mergedAllow = other.allowed;
        } else if (other.allowed.isEmpty()) {
            mergedAllow = this.allowed;
        } else {
            // Both sides restrict here: allow {a, b} combined with allow {b, c} gives allow {b}.
            Set<String> intersection = new LinkedHashSet<>(this.allowed);
            intersection.retainAll(other.allowed);
            // An empty intersection would read as every world.
            mergedAllow = intersection.isEmpty() ? NO_WORLD : Set.copyOf(intersection);
        }
        // Deny lists are unioned, so a world denied on either side stays denied.
        Set<String> mergedDeny = new LinkedHashSet<>(this.denied);
        mergedDeny.addAll(other.denied);
        return new WorldFilter(mergedAllow, Set.copyOf(mergedDeny));
    }
}
