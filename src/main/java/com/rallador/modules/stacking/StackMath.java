package com.rallador.modules.stacking;

import java.util.Map;

/**
 * Pure, side-effect-free stack arithmetic.
 *
 * <p>A stack is just a count plus a cap, so every decision here — how to clamp, how to split a
 * total into entities of at most {@code maxStackSize}, how much a stack can absorb — reduces to
 * integer math. Keeping it off Bukkit lets it be tested without a running server.
 */
public final class StackMath {

    /** The smallest count an entity can meaningfully carry: a single mob is a stack of one. */
    public static final int MIN_COUNT = 1;

    private StackMath() {
    }

    /** Normalise a raw stored count to something usable, since a missing key must mean "one mob". */
    public static int normalizeCount(Integer stored) {
        // Null, zero and negative all become 1; larger values pass through unchanged, with no
        // upper cap.
        return stored == null || stored < MIN_COUNT ? MIN_COUNT : stored;
    }

    /** Clamp a configured maximum stack size to at least one. */
    public static int clampMaxStackSize(int configured) {
        return Math.max(1, configured);
    }

    public static int clamp(int count, int maxStackSize) {
        int max = clampMaxStackSize(maxStackSize);
        // Examples with max 64: clamp(0, 64) is 1 and clamp(100, 64) is 64. A max of 0 is treated
        // as 1, so the result is then always 1.
        return Math.max(MIN_COUNT, Math.min(count, max));
    }

    /**
     * Amount of stack-space left before a stack reaches {@code maxStackSize}, clamped to zero.
     */
    public static int capacity(int stored, int maxStackSize) {
        // Example: capacity(60, 64) is 4. A stored 70 gives 0 rather than -6, and a negative
        // stored value counts as empty.
        return Math.max(0, clampMaxStackSize(maxStackSize) - Math.max(0, stored));
    }

    /**
     * How many of {@code targetCount} mobs fit into a stack already holding {@code stored}.
     *
     * <p>Always capped at the stack's remaining capacity, so it can never push a stack past
     * {@code maxStackSize}.
     */
    public static int captureAmount(int stored, int targetCount, int maxStackSize) {
        // Example: captureAmount(60, 10, 64) is 4. A negative target captures nothing.
        return Math.min(capacity(stored, maxStackSize), Math.max(0, targetCount));
    }

    /** The portion of a group that could not be absorbed. */
    public static int remainderAfterCapture(int targetCount, int captured) {
        // Example: remainderAfterCapture(10, 4) is 6. It never goes below zero.
        return Math.max(0, targetCount - Math.max(0, captured));
    }

    /** Whether a stack warrants a visible nametag. Single un-locked mobs stay anonymous. */
    public static boolean shouldShowName(int count, boolean locked) {
        return count > 1 || locked;
    }

    /**
     * Render the displayed name for a stack.
     *
     * @param format       template containing {@code {mob}}, {@code {count}} and {@code {locked}}
     * @param mobName      friendly type name, e.g. {@code Villager}
     * @param lockedMarker text substituted for {@code {locked}} when the stack is locked, else blank
     */
    public static String displayName(String format, String mobName, int count, boolean locked, String lockedMarker) {
        String template = format == null || format.isBlank() ? "&e{mob} x{count}{locked}" : format;
        // Map.of rejects null values, hence the empty-string fallbacks. The shown count is never
        // below 1.
        return replace(template, Map.of(
                "mob", mobName == null ? "" : mobName,
                "count", String.valueOf(Math.max(MIN_COUNT, count)),
                "locked", locked && lockedMarker != null ? lockedMarker : ""
        ));
    }

    /**
     * Distribute {@code total} mobs across {@code keepers} entities no larger than
     * {@code maxStackSize}.
     *
     * <p>Each entity is filled up to {@code maxStackSize} in turn; every slot carries at least one.
     *
     * @return non-empty array of per-entity counts, one per keeper
     */
    public static int[] distribute(int total, int maxStackSize, int keepers) {
        int max = clampMaxStackSize(maxStackSize);
        int slots = Math.max(1, keepers);
        int[] counts = new int[slots];
        int remaining = Math.max(0, total);
        // Example: distribute(150, 64, 3) gives [64, 64, 22]. Once the total runs out, extra slots
        // still get 1, so distribute(10, 64, 3) gives [10, 1, 1].
        for (int i = 0; i < slots; i++) {
            int amount = Math.min(max, remaining);
            counts[i] = Math.max(MIN_COUNT, amount);
            remaining -= amount;
        }
        return counts;
    }

    /** How many entities a group of this size must occupy. {@code total == 0} still needs one. */
    public static int keeperCount(int total, int maxStackSize) {
        int max = clampMaxStackSize(maxStackSize);
        if (total <= 0) {
            return 1;
        }
        // Ceiling division: 150 mobs with max 64 gives (150 + 63) / 64 = 3 entities.
        return Math.max(1, (total + max - 1) / max);
    }

    private static String replace(String input, Map<String, String> tokens) {
        String result = input;
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            // Plain literal replacement, not regex, so braces and other special characters in
            // values are inserted as they are.
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }
}
