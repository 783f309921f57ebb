package com.rallador.modules.items.area;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockFace;

/**
 * The shape of an area break, as pure offsets — no world involved.
 *
 * <p>A slab breaks a square of blocks centred on the one the player actually broke, laid out on the plane facing the player; this class produces those offsets and nothing else.
 *
 * @see AreaBreakService
 */
public final class AreaGeometry {

    /** The hard ceiling on a slab's radius; anything larger is clamped. */
    public static final int MAX_RADIUS = 8;

    private AreaGeometry() {
    }

    /**
     * Coerces a configured radius to the supported range.
     *
     * @param radius the configured radius
     * @return the radius, clamped to {@code 0..MAX_RADIUS}
     */
    public static int clampRadius(int radius) {
        // E.g. -3 becomes 0 and 20 becomes 8.
        return Math.max(0, Math.min(MAX_RADIUS, radius));
    }

    /**
     * How many blocks a slab of this radius covers, origin included.
     *
     * @param radius the radius it would be broken with
     * @return the block count
     */
    public static int slabSize(int radius) {
        // Radius 1 gives a side of 3 and 9 blocks. The maximum radius of 8 gives a side of 17 and
        // 289 blocks.
        int side = clampRadius(radius) * 2 + 1;
        return side * side;
    }

    /**
     * The offsets, relative to the broken block, of every block in its break area, the origin included.
     *
     * <p>They lie in the plane perpendicular to the face the player faced, so a player levelling a roof breaks one layer of it rather than a 3D blob, and a miner pointing north breaks a wall facing them.
     *
     * @param face the face the player targeted, or {@code null} when unknown (breaks then cover the horizontal plane)
     * @param radius the break radius
     * @return the offsets, including {@code {0,0,0}}, the broken block itself
     */
    public static List<int[]> offsets(BlockFace face, int radius) {
        int limit = clampRadius(radius);
        // The capacity is the exact count, (2 × limit + 1) squared.
        List<int[]> offsets = new ArrayList<>(slabSize(limit));
        // Radius zero covers only the block the player broke.
        if (limit == 0) {
            offsets.add(new int[]{0, 0, 0});
            return offsets;
        }
        Plane plane = planeOf(face);
        for (int a = -limit; a <= limit; a++) {
            for (int b = -limit; b <= limit; b++) {
                // Each axis spans -limit..limit, with the origin at a = b = 0. The third
                // coordinate is always 0, so the slab stays one block thick.
                offsets.add(switch (plane) {
                    case HORIZONTAL -> new int[]{a, 0, b};
                    case NORTH_SOUTH -> new int[]{a, b, 0};
                    case EAST_WEST -> new int[]{0, b, a};
                });
            }
        }
        return offsets;
    }

    /**
     * The plane a player facing the given face is breaking across.
     *
     * @param face the targeted face, or {@code null}
     * @return the plane; an unknown face falls back to the horizontal plane
     */
    public static Plane planeOf(BlockFace face) {
        if (face == null) {
            return Plane.HORIZONTAL;
        }
        return switch (face) {
            // Looking at a north or south face means facing along z, so the wall lies at constant
            // z.
            case NORTH, SOUTH -> Plane.NORTH_SOUTH;
            case EAST, WEST -> Plane.EAST_WEST;
            // UP, DOWN, SELF and the diagonal faces all fall back to the horizontal plane.
            default -> Plane.HORIZONTAL;
        };
    }

    /** The three planes a slab can lie on. */
    public enum Plane {
        /** A horizontal slice at the broken block's level. */
        HORIZONTAL,
        /** A north-south wall, at constant z. */
        NORTH_SOUTH,
        /** An east-west wall, at constant x. */
        EAST_WEST
    }
}
