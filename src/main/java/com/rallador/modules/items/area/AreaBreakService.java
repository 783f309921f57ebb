package com.rallador.modules.items.area;

import com.rallador.RallaDorPlugin;
import com.rallador.modules.items.ItemDefinition;
import com.rallador.modules.items.ItemRegistry;
import com.rallador.util.Items;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Chops a whole tree, or slabs out a square, from one broken block.
 *
 * <p>The flood fill and slab shape are the pure {@link FloodFill}/{@link AreaGeometry}/{@link TreeBlocks}; what is left here is the part that has to be live: reading a loaded world, firing an event for every block it presumes to take, and paying the durability.
 *
 * <p>Two things make this safe to run from an event that produces several more break events:
 *
 * <ul>
 *   <li>The extra blocks are broken by <em>firing</em> a {@link BlockBreakEvent} from this plugin, so every protection plugin is asked about each one; a block whose event is cancelled is skipped and the sweep carries on with the rest.</li>
 *   <li>Re-entry is guarded both for the firing player and per block, so the fired events cannot recurse into another sweep.</li>
 * </ul>
 *
 * @see AreaBreakListener
 * @see FloodFill
 */
public final class AreaBreakService {

    /** How far along the player's line of sight the chosen face is looked up. */
    private static final int TARGET_TRACE_DISTANCE = 6;

    private final RallaDorPlugin plugin;
    private final ItemRegistry registry;

    /** Players with an area-break sweep in flight; breaks they cause meanwhile must not chain into another sweep. */
    private final Set<UUID> areaBreaking = new HashSet<>();

    /** Origin blocks whose sweep is in progress, so one block is never expanded twice at once. */
    private final Set<BlockKey> processing = new HashSet<>();

    /**
     * @param plugin the plugin, for the event bus
     * @param registry the registry identifying which item triggers the sweep
     */
    public AreaBreakService(RallaDorPlugin plugin, ItemRegistry registry) {
        this.plugin = plugin;
        this.registry = registry;
    }

    /** {@code true} while a sweep for this player is in progress; such breaks must not trigger another sweep. */
    public boolean isAreaBreaking(UUID playerId) {
        return playerId != null && areaBreaking.contains(playerId);
    }

    /**
     * Expands a qualifying item's break into the rest of its region, paying durability for the extra blocks broken.
     *
     * @param player the breaker
     * @param origin the block the player broke
     * @param tool the item held
     * @return {@code true} when extra blocks were broken
     */
    public boolean handleBreak(Player player, Block origin, ItemStack tool) {
        // This also rejects a player who is already mid-sweep, as a second guard beside the
        // listener's own check.
        if (player == null || origin == null || areaBreaking.contains(player.getUniqueId())) {
            return false;
        }
        ItemDefinition definition = registry.definitionOf(tool);
        if (definition == null || !definition.isAreaBreaking()) {
            return false;
        }
        // Only the origin's world is checked. Every extra block comes from that same world.
        if (!registry.canUse(player, definition) || !registry.allowsWorld(definition, origin.getWorld().getName())) {
            return false;
        }
        // A one-block allowance leaves nothing beyond the block the player already broke.
        if (definition.maxBlocks() <= 1) {
            return false;
        }
        BlockKey key = BlockKey.of(origin);
        // add returns false while this block's sweep is already running, so a nested call for the
        // same origin exits at once.
        if (!processing.add(key)) {
            return false;
        }
        try {
            List<Block> extras = switch (definition.kind()) {
                case TREE_AXE -> treeTargets(origin, definition);
                case AREA_PICKAXE -> slabTargets(player, origin, definition);
                default -> List.of();
            };
            return breakExtras(player, origin, tool, definition, extras);
        } finally {
            // Removed in finally so that an exception during a sweep cannot leave the block locked
            // out of later sweeps.
            processing.remove(key);
        }
    }

    /** The tree-axe impact: every connected log reachable from the broken block, up to the cap. */
    private List<Block> treeTargets(Block origin, ItemDefinition definition) {
        // A break on leaves or anything else but wood never fells. Only a log origin starts the
        // walk.
        if (!TreeBlocks.isLog(origin.getType().name())) {
            return List.of();
        }
        World world = origin.getWorld();
        // Vertical offsets 0..1 let the walk step sideways and up but never down, so logs below
        // the broken block are not taken. The maxBlocks cap includes the origin.
        List<int[]> visited = FloodFill.collect(origin.getX(), origin.getY(), origin.getZ(), definition.maxBlocks(), 0, 1, (x, y, z) -> {
            // Unloaded chunks are not crossed, so the walk never loads terrain. x >> 4 gives the
            // chunk coordinate, e.g. x = -1 is in chunk -1 and x = 17 is in chunk 1.
            if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                return false;
            }
            // Coordinates outside the world's height are refused before getBlockAt is asked about
            // them.
            if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
                return false;
            }
            return TreeBlocks.connects(world.getBlockAt(x, y, z).getType().name());
        });
        List<Block> logs = new ArrayList<>(visited.size());
        for (int[] position : visited) {
            Block block = world.getBlockAt(position[0], position[1], position[2]);
            // Leaves were only stepping stones for the walk. The origin stays in this list and is
            // skipped later in breakExtras.
            if (TreeBlocks.isBreakable(block.getType().name())) {
                logs.add(block);
            }
        }
        return logs;
    }

    /** The slab-pickaxe impact: the square slab containing the broken block, oriented across the player's facing. */
    private List<Block> slabTargets(Player player, Block origin, ItemDefinition definition) {
        // This runs while the origin block still stands, so the trace can land on it. When nothing
        // is within 6 blocks the face is null, which gives the horizontal plane.
        BlockFace face = player.getTargetBlockFace(TARGET_TRACE_DISTANCE, FluidCollisionMode.NEVER);
        List<int[]> offsets = AreaGeometry.offsets(face, definition.radius());
        List<Block> targets = new ArrayList<>(offsets.size());
        for (int[] offset : offsets) {
            targets.add(origin.getRelative(offset[0], offset[1], offset[2]));
        }
        return targets;
    }

    /**
     * Fires a break event per target and breaks the ones nothing objects to.
     *
     * @param player the breaker, shown to protection plugins and to every extra event fired
     * @param origin the block the player broke, skipped here
     * @param tool the item, damaged and offered as the tool when dropping
     * @param targets the candidate extra blocks
     * @return {@code true} when anything broke
     */
    private boolean breakExtras(Player player, Block origin, ItemStack tool, ItemDefinition definition, List<Block> targets) {
        if (targets.isEmpty()) {
            return false;
        }
        // The origin counts toward maxBlocks, so a maxBlocks of 10 allows 9 extras.
        int allowance = Math.max(0, definition.maxBlocks() - 1);
        if (allowance == 0) {
            return false;
        }
        // The player is marked before any event is fired, so each fired BlockBreakEvent returns
        // early in the listener instead of starting a nested sweep.
        areaBreaking.add(player.getUniqueId());
        int broken = 0;
        try {
            for (Block block : targets) {
                if (broken >= allowance) {
                    break;
                }
                // The origin and air blocks are skipped without counting against the allowance.
                if (block.equals(origin) || block.getType().isAir()) {
                    continue;
                }
                if (definition.blacklist().matches(block.getType().name())) {
                    continue;
                }
                if (breakOne(player, block, tool)) {
                    broken++;
                }
            }
        } finally {
            // In finally so that an exception from another plugin's listener cannot leave the
            // player marked for good.
            areaBreaking.remove(player.getUniqueId());
        }
        if (definition.consumeDurability()) {
            // Durability is charged once for the whole sweep, from the count actually broken.
            // Blocks refused by other plugins cost nothing.
            Items.damage(tool, Durability.extraDamage(broken, definition.durabilityDivisor()));
        }
        return broken > 0;
    }

    /**
     * Breaks one block for real, by way of an event every protection plugin is asked about.
     *
     * @param player the breaker
     * @param block the block to take
     * @param tool the item, offered as the tool when dropping naturally
     * @return {@code true} when the block was broken
     */
    private boolean breakOne(Player player, Block block, ItemStack tool) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        // Every listener, protection plugins included, sees this as the player's own break and can
        // cancel it.
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // When a listener has turned drops off, the block is removed with no drops.
        if (event.isDropItems()) {
            block.breakNaturally(tool, true, true);
        } else {
            block.setType(Material.AIR, true);
        }
        return true;
    }

    /** Drops the in-flight sets, for reload and disable. */
    public void clear() {
        areaBreaking.clear();
        processing.clear();
    }

    /**
     * A block identified by world name and coordinates rather than by reference.
     *
     * @param world the world's name
     * @param x block X
     * @param y block Y
     * @param z block Z
     */
    public record BlockKey(String world, int x, int y, int z) {

        public static BlockKey of(Block block) {
            // Keyed by world name and coordinates, so two Block references to the same position
            // compare equal.
            return new BlockKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
        }
    }
}
