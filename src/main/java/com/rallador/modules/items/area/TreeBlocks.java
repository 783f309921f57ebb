package com.rallador.modules.items.area;

import java.util.Locale;

/**
 * Which block types belong to a tree, as material-name rules — kept here so felling decides from a plain string.
 *
 * <p>The walk crosses leaves as well as wood, which lets it reach through a whole crown; it only ever <em>breaks</em> {@link #isLog}, so leaves are left standing.
 *
 * @see FloodFill
 * @see AreaBreakService
 */
public final class TreeBlocks {

    private TreeBlocks() {
    }

    /**
     * {@code true} for a wood block — a log, wood, stem or hyphae of any species, including the stripped and fungal variants.
     *
     * @param materialName the material name, as {@code Material#name()}
     * @return whether the block is wood
     */
    public static boolean isLog(String materialName) {
        if (materialName == null) {
            return false;
        }
        String name = normalize(materialName);
        // Any name containing LOG_ is refused even when it ends in a wood suffix.
        if (name.isEmpty() || name.contains("LOG_")) {
            return false;
        }
        // The fungal species use "stem"/"hyphae" instead of "log"/"wood".
        return name.endsWith("_LOG") || name.endsWith("_WOOD") || name.endsWith("_STEM") || name.endsWith("_HYPHAE");
    }

    /**
     * {@code true} for a leaf block of any species, including the fungal wart and shroomlight blocks.
     *
     * <p>Leaves are never <em>broken</em> by the walk; they are matched so the fill can carry on through a crown.
     *
     * @param materialName the material name, as {@code Material#name()}
     * @return whether the block is foliage
     */
    public static boolean isLeaves(String materialName) {
        if (materialName == null) {
            return false;
        }
        String name = normalize(materialName);
        // SHROOMLIGHT is matched by its exact name because it has no leaf suffix.
        return name.endsWith("_LEAVES") || name.endsWith("_WART_BLOCK") || name.equals("SHROOMLIGHT");
    }

    /**
     * {@code true} for anything the tree's expansion may step across — wood or foliage.
     *
     * @param materialName the material name, as {@code Material#name()}
     * @return whether the walk may expand through the block
     */
    public static boolean connects(String materialName) {
        return isLog(materialName) || isLeaves(materialName);
    }

    /**
     * {@code true} for a block the axe is allowed to remove — only wood; foliage is traversed but left standing.
     *
     * @param materialName the material name, as {@code Material#name()}
     * @return whether the block may be chopped
     */
    public static boolean isBreakable(String materialName) {
        // This is the same rule as isLog, so the axe's target list keeps only wood.
        return isLog(materialName);
    }

    /**
     * Strips a possible namespace, turns hyphens into underscores, and upcases, so foreign names classify like native ones.
     *
     * @param materialName the raw material name
     * @return the canonical {@code SCREAMING_SNAKE} name
     */
    private static String normalize(String materialName) {
        // Uppercasing with Locale.ROOT gives the same result whatever the host locale is. E.g.
        // "minecraft:oak-log" becomes "OAK_LOG".
        String name = materialName.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        int colon = name.indexOf(':');
        // Only the first colon splits the name. Everything after it is kept.
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
