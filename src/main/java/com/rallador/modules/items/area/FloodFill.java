package com.rallador.modules.items.area;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A bounded, breadth-first connectivity walk through block space — the engine behind tree felling.
 *
 * <p>The walk is decoupled from the world and works over coordinates, stepping to every neighbour within one block horizontally and within the given vertical offsets; the only thing left to the caller is whether a coordinate is worth stepping onto.
 *
 * <p>The cap keeps the walk bounded: it stops the moment it has collected what the configuration allows.
 *
 * @see TreeBlocks
 */
public final class FloodFill {

    private FloodFill() {
    }

    /**
     * Walks connected space outward from an origin, breadth-first, collecting at most {@code maxBlocks} coordinates.
     *
     * <p>The origin is always collected, whether or not {@code connects} approves of it. A neighbour is only queued when {@code connects} agrees, and the walk stops the moment {@code maxBlocks} is reached.
     *
     * @param originX origin X
     * @param originY origin Y
     * @param originZ origin Z
     * @param maxBlocks the most coordinates the walk may collect; values below one are treated as one
     * @param minDy the lowest Y offset stepped to
     * @param maxDy the highest Y offset stepped to
     * @param connects whether a coordinate may be stepped onto
     * @return the collected coordinates as {@code {x, y, z}}, origin first, in discovery order
     */
    public static List<int[]> collect(int originX, int originY, int originZ, int maxBlocks, int minDy, int maxDy, Connectivity connects) {
        List<int[]> visited = new ArrayList<>();
        if (connects == null) {
            return visited;
        }
        // A maxBlocks of 0 or less still collects the origin.
        int limit = Math.max(1, maxBlocks);
        Set<Long> seen = new HashSet<>();
        Deque<int[]> queue = new ArrayDeque<>();

        // The origin is marked seen up front, so no neighbour steps back onto it.
        seen.add(pack(originX, originY, originZ));
        queue.add(new int[]{originX, originY, originZ});

        // Breadth-first: taking from the head and adding at the tail visits nearer blocks before
        // farther ones, so the cap trims the outermost blocks.
        while (!queue.isEmpty() && visited.size() < limit) {
            int[] position = queue.removeFirst();
            visited.add(position);
            // Stopping here skips probing neighbours once the cap is reached, so connects is not
            // called for nothing.
            if (visited.size() >= limit) {
                break;
            }
            for (int dx = -1; dx <= 1; dx++) {
                // With minDy 0 and maxDy 1, each step probes 3 × 2 × 3 − 1 = 17 neighbours.
                for (int dy = minDy; dy <= maxDy; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        int x = position[0] + dx;
                        int y = position[1] + dy;
                        int z = position[2] + dz;
                        // A coordinate is marked seen before connects is asked, so a refused
                        // coordinate is never probed again. connects must therefore give the same
                        // answer for a coordinate for the whole walk.
                        if (!seen.add(pack(x, y, z))) {
                            continue;
                        }
                        if (connects.connects(x, y, z)) {
                            queue.add(new int[]{x, y, z});
                        }
                    }
                }
            }
        }
        return visited;
    }

    /**
     * Packs a coordinate into one long for the visited set: 26 bits each of horizontal, 12 of vertical.
     *
     * @param x block X
     * @param y block Y
     * @param z block Z
     * @return the packed coordinate
     */
    private static long pack(int x, int y, int z) {
        // The packing is unique while x and z stay within a 2^26 span and y within 4096. E.g.
        // pack(1, 2, 3) = (1 << 38) | (3 << 12) | 2. A negative value keeps only its low bits, so
        // -1 fills its field with ones.
        return (((long) x & 0x3FFFFFFL) << 38) | (((long) z & 0x3FFFFFFL) << 12) | ((long) y & 0xFFFL);
    }

    /**
     * Whether a coordinate can be stepped onto — the one question the caller answers.
     */
    @FunctionalInterface
    public interface Connectivity {

        /**
         * @param x block X
         * @param y block Y
         * @param z block Z
         * @return {@code true} when the walk may expand through this coordinate
         */
        boolean connects(int x, int y, int z);
    }
}
