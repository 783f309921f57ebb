package com.rallador.modules.items.selector;

/**
 * An immutable, world-scoped selection consisting of two corner points. This class has no Bukkit
 * dependency; it only stores coordinates. Converting real {@code Block}s to a {@link Point} is done
 * by {@link SelectionService}.
 */
public final class Selection {
    /** A block coordinate. Fields are the block X/Y/Z. */
    public record Point(int x, int y, int z) {
        /** {@code x, y, z}. */
        @Override
        public String toString() {
            return x + ", " + y + ", " + z;
        }
    }

    /**
     * Shared instance returned by of() and empty(). Its world is null, so withPos1/withPos2 on it
     * always take the different-world branch.
     */
    private static final Selection EMPTY = new Selection(null, null, null);

    private final String world;
    private final Point pos1;
    private final Point pos2;

    private Selection(String world, Point pos1, Point pos2) {
        this.world = world;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    /** The shared empty selection (no world, no corners). */
    public static Selection empty() {
        return EMPTY;
    }

    /** Build a selection from raw parts; returns {@link #empty()} when there is nothing to store. */
    public static Selection of(String world, Point pos1, Point pos2) {
        // A world with no corners, or corners with no world, collapses to EMPTY. A non-empty
        // selection therefore always has a world.
        if (world == null || (pos1 == null && pos2 == null)) {
            return EMPTY;
        }
        return new Selection(world, pos1, pos2);
    }

    /**
     * A copy with corner 1 set. If this selection was in a different world its other corner is
     * discarded.
     */
    public Selection withPos1(String newWorld, Point point) {
        if (newWorld == null || point == null) {
            return this;
        }
        // Corners from two different worlds never coexist: switching worlds keeps only the new
        // corner. From EMPTY the world is null, so this branch also runs.
        return newWorld.equals(world) ? new Selection(newWorld, point, pos2) : new Selection(newWorld, point, null);
    }

    /** A copy with corner 2 set (mirror of {@link #withPos1(String, Point)}). */
    public Selection withPos2(String newWorld, Point point) {
        if (newWorld == null || point == null) {
            return this;
        }
        return newWorld.equals(world) ? new Selection(newWorld, pos1, point) : new Selection(newWorld, null, point);
    }

    public String world() {
        return world;
    }

    public Point pos1() {
        return pos1;
    }

    public Point pos2() {
        return pos2;
    }

    /** True when the world and both corners are set. */
    public boolean isComplete() {
        return world != null && pos1 != null && pos2 != null;
    }

    /**
     * Checks only the corners. A selection with a world and one corner is neither empty nor
     * complete.
     */
    public boolean isEmpty() {
        return pos1 == null && pos2 == null;
    }

    /** The minimum corner, or {@code null} when the selection is not complete. */
    public Point min() {
        if (!isComplete()) {
            return null;
        }
        return new Point(Math.min(pos1.x(), pos2.x()), Math.min(pos1.y(), pos2.y()), Math.min(pos1.z(), pos2.z()));
    }

    /** The maximum corner, or {@code null} when the selection is not complete. */
    public Point max() {
        if (!isComplete()) {
            return null;
        }
        return new Point(Math.max(pos1.x(), pos2.x()), Math.max(pos1.y(), pos2.y()), Math.max(pos1.z(), pos2.z()));
    }

    /** Inclusive width (X extent), or {@code 0} when the selection is not complete. */
    public int width() {
        // Inclusive of both ends: corners at x=3 and x=7 give a width of 5, and equal corners give
        // 1.
        return isComplete() ? Math.abs(pos1.x() - pos2.x()) + 1 : 0;
    }

    /** Inclusive height (Y extent), or {@code 0} when the selection is not complete. */
    public int height() {
        return isComplete() ? Math.abs(pos1.y() - pos2.y()) + 1 : 0;
    }

    /** Inclusive length (Z extent), or {@code 0} when the selection is not complete. */
    public int length() {
        return isComplete() ? Math.abs(pos1.z() - pos2.z()) + 1 : 0;
    }

    /** Total number of blocks the cuboid covers, or {@code 0} when the selection is not complete. */
    public long volume() {
        if (!isComplete()) {
            return 0L;
        }
        // Widened to long before multiplying, so large cuboids don't wrap as int. For example,
        // 3000 * 384 * 3000 = 3,456,000,000, which is above Integer.MAX_VALUE.
        return (long) width() * height() * length();
    }
}
