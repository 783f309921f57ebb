package com.rallador.modules.items.area;

/**
 * What one area break costs the tool, as a function of how much it broke.
 *
 * <p>Roughly every {@code divisor} extra blocks cost one point of durability, with a floor of one the moment anything extra breaks.
 *
 * <p>Pure, so the cost can be computed without a tool in hand.
 *
 * @see AreaBreakService
 */
public final class Durability {

    /** Default extra blocks per point of durability. */
    public static final int DEFAULT_DIVISOR = 3;

    private Durability() {
    }

    /**
     * Coerces a configured divisor to a positive value, so a config typo cannot divide by zero.
     *
     * @param divisor the configured divisor
     * @return the same divisor, clamped to at least {@code 1}
     */
    public static int clampDivisor(int divisor) {
        // E.g. 0 and -5 both become 1.
        return Math.max(1, divisor);
    }

    /**
     * The durability cost of breaking the given number of <em>extra</em> blocks (beyond the one the player broke themselves).
     *
     * @param extraBlocksBroken how many extras were broken
     * @param divisor extra blocks per point of durability
     * @return the cost — zero when nothing extra broke, otherwise at least {@code 1}
     */
    public static int extraDamage(int extraBlocksBroken, int divisor) {
        if (extraBlocksBroken <= 0) {
            return 0;
        }
        // With divisor 3, 1 to 6 extras cost 1, 7 to 9 cost 2, and 10 costs 3. Subtracting one
        // makes the first extra block free beyond the floor of 1.
        return Math.max(1, (extraBlocksBroken - 1) / clampDivisor(divisor));
    }
}
