// Stand-in for Paper's API: the materials the default items, the jobs and the tests use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false, 0),
    WATER(false, 0),
    STONE(true, 0),
    DIRT(true, 0),
    BEDROCK(true, 0),
    OAK_LOG(true, 0),
    OAK_LEAVES(true, 0),
    DIAMOND_AXE(false, 1561),
    DIAMOND_PICKAXE(false, 1561),
    SHEARS(false, 238),
    BLAZE_ROD(false, 0),
    NAME_TAG(false, 0),
    IRON_INGOT(false, 0);

    private final boolean solid;
    private final short maxDurability;

    Material(boolean solid, int maxDurability) {
        this.solid = solid;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    /**
     * Unlike Bukkit, spaces are not turned into underscores, so "oak log" gives null here.
     */
    public static Material matchMaterial(String name) {
        String plain = name.toUpperCase(Locale.ROOT);
        if (plain.startsWith("MINECRAFT:")) {
            plain = plain.substring("MINECRAFT:".length());
        }
        for (Material material : values()) {
            if (material.name().equals(plain)) {
                return material;
            }
        }
        return null;
    }
}
