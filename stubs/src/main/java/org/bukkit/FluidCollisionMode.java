// Stand-in for Paper's API: how a ray trace treats fluids.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER
}
