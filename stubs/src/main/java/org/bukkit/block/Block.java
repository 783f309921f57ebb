// Stand-in for Paper's API: a view of one position in a stand-in world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return world.blockTypeAt(x, y, z);
    }

    public void setType(Material type) {
        setType(type, true);
    }

    public void setType(Material type, boolean applyPhysics) {
        world.setBlockTypeAt(x, y, z, type);
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public boolean isPassable() {
        return !getType().isSolid();
    }

    public boolean isLiquid() {
        return getType() == Material.WATER;
    }

    /**
     * The tool and both flags are ignored, and one item of the block's own material always drops;
     * in Paper the drops depend on the block and tool, so stone gives cobblestone.
     */
    public boolean breakNaturally(ItemStack tool, boolean triggerEffect, boolean dropExperience) {
        Material type = getType();
        if (type.isAir()) {
            return false;
        }
        setType(Material.AIR);
        world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block that && world == that.world && x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }
}
