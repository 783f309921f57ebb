// Stand-in for Paper's API: dye colours, as a sheep carries one.
package org.bukkit;

public enum DyeColor {
    WHITE
}
