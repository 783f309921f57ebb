package com.rallador.modules.stacking;

import com.rallador.util.Names;
import com.rallador.util.Text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Tameable;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * The engine: scans loaded worlds, finds mobs that have stayed on the same block long enough, and
 * collapses nearby ones into entities tagged with a stack count. It also owns splitting stacks
 * back apart.
 */
public final class StackService {

    private final Plugin plugin;
    private final StackingSettings settings;
    private final StackKeys keys;
    private BukkitTask task;

    public StackService(Plugin plugin, StackingSettings settings, StackKeys keys) {
        this.plugin = plugin;
        this.settings = settings;
        this.keys = keys;
    }

    public StackKeys keys() {
        return keys;
    }

    public StackingSettings settings() {
        return settings;
    }

    public void start() {
        // Stopping first means a reload never leaves two scan timers running.
        stop();
        long interval = settings.scanIntervalTicks();
        // The first scan runs after one full interval, not immediately.
        this.task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::scan, interval, interval);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    // --- eligibility -----------------------------------------------------------------------

    /** Whether this entity can be scanned, tagged, grown, or collapsed at all. */
    public boolean isStackable(LivingEntity mob) {
        if (mob == null || mob.isDead() || !mob.isValid() || mob instanceof Player) {
            return false;
        }
        if (!settings.isAllowedType(mob.getType())) {
            return false;
        }
        if (!settings.worlds().allows(mob.getWorld().getName())) {
            return false;
        }
        if (keys.hasPlayerGivenName(mob)) {
            // A player-given name must never become a stack count.
            return false;
        }
        // Riding or carrying mobs are excluded, since a merge may remove the entity.
        if (mob.isInsideVehicle() || !mob.getPassengers().isEmpty()) {
            return false;
        }
        if (mob instanceof Tameable tameable && tameable.isTamed()) {
            return false;
        }
        if (mob instanceof Mob ai && ai.isLeashed()) {
            return false;
        }
        return true;
    }

    // --- count reads and writes ------------------------------------------------------------

    public int count(LivingEntity mob) {
        return keys.count(mob);
    }

    public boolean isLocked(LivingEntity mob) {
        return keys.isLocked(mob);
    }

    public boolean isProtectedFromCleanup(LivingEntity mob) {
        // Locked and farm-tagged mobs both count as protected. Null is not protected.
        return mob != null && (keys.isLocked(mob) || keys.isFarmMob(mob));
    }

    /** Set a mob's count and keep its nametag in step. */
    public void setCount(LivingEntity mob, int count) {
        // Clamped to [1, max stack size] before writing, then the nametag is redrawn to match.
        keys.setCount(mob, StackMath.clamp(count, settings.maxStackSize()));
        refreshName(mob);
    }

    /** Lock a mob's stack and mark it as a farm mob. */
    public void lock(LivingEntity mob) {
        keys.setLocked(mob, true);
        // The existing count is kept. An untagged mob gets an explicit count of 1.
        keys.setCount(mob, Math.max(StackMath.MIN_COUNT, keys.count(mob)));
        keys.markFarmMob(mob);
        // Because its block and the full threshold are recorded, the next scan finds the mob
        // eligible if it has not moved.
        touch(mob, settings.stationaryTicks());
        refreshName(mob);
    }

    public void refreshName(LivingEntity mob) {
        if (mob == null || !mob.isValid()) {
            return;
        }
        int count = keys.count(mob);
        boolean locked = keys.isLocked(mob);
        if (!StackMath.shouldShowName(count, locked)) {
            // Only a name this module generated is cleared; a player's name is left alone.
            if (keys.hasGeneratedName(mob)) {
                mob.customName(null);
                mob.setCustomNameVisible(false);
                keys.setGeneratedName(mob, false);
            }
            return;
        }
        if (keys.hasPlayerGivenName(mob)) {
            // The player's own name is the only thing shown.
            return;
        }
        mob.customName(Text.component(StackMath.displayName(settings.nameFormat(),
                friendlyName(mob.getType()), count, locked, settings.lockedMarker())));
        keys.setGeneratedName(mob, true);
        refreshNameVisibility(mob);
    }

    /**
     * Show the nametag only while a player stands close enough to see it, instead of floating a
     * line over every stack in the world at once.
     */
    public void refreshNameVisibility(LivingEntity mob) {
        if (mob == null || !mob.isValid() || mob.isDead()) {
            return;
        }
        if (!StackMath.shouldShowName(keys.count(mob), keys.isLocked(mob)) || !keys.hasGeneratedName(mob)) {
            return;
        }
        double distance = settings.nameVisibleDistance();
        // A distance of zero or less means the tag is always visible.
        if (distance <= 0) {
            mob.setCustomNameVisible(true);
            return;
        }
        // Squared distances avoid a square root, e.g. a distance of 16 is compared against 256.
        double maxSquared = distance * distance;
        Location location = mob.getLocation();
        boolean near = mob.getWorld().getPlayers().stream()
                .anyMatch(player -> player.getLocation().distanceSquared(location) <= maxSquared);
        mob.setCustomNameVisible(near);
    }

    /** Record the block a mob is on and set its stationary tick count. */
    public void touch(LivingEntity mob, int stationaryTicks) {
        keys.setLastBlock(mob, StackKeys.blockKey(mob));
        keys.setStationaryTicks(mob, stationaryTicks);
    }

    public String friendlyName(EntityType type) {
        return Names.friendly(type.getKey().getKey());
    }

    // --- splitting -------------------------------------------------------------------------

    /**
     * Split a single mob out of a stack. Does nothing for a stack of one.
     *
     * @return the new anonymous single mob, or {@code null} if the stack could not be split
     */
    public LivingEntity separateOne(LivingEntity stack) {
        int current = keys.count(stack);
        if (current <= 1) {
            return null;
        }
        // The single mob is fully set up before the stack is decremented.
        Entity spawned = stack.getWorld().spawnEntity(stack.getLocation(), stack.getType());
        if (spawned instanceof LivingEntity single) {
            copyVisibleTraits(stack, single);
            keys.setCount(single, 1);
            // The single starts unlocked with 0 stationary ticks, so it must stay put for a full
            // threshold before it can merge again. Count 1 and unlocked leaves it nameless.
            keys.setLocked(single, false);
            keys.markFarmMob(single);
            touch(single, 0);
            refreshName(single);
            keys.setCount(stack, current - 1);
            // The stack keeps the full threshold and so stays eligible to merge.
            touch(stack, settings.stationaryTicks());
            refreshName(stack);
            return single;
        }
        // A spawned entity that is not living is removed, and the stack is left unchanged.
        spawned.remove();
        return null;
    }

    /**
     * Spawn a brand-new stack of the given size at a location.
     *
     * @return the spawned mob, or {@code null} if the entity could not be created
     */
    public LivingEntity spawnStack(Location location, EntityType type, int count, boolean locked) {
        Entity spawned = location.getWorld().spawnEntity(location, type);
        if (spawned instanceof LivingEntity living) {
            keys.markFarmMob(living);
            keys.setCount(living, StackMath.clamp(count, settings.maxStackSize()));
            keys.setLocked(living, locked);
            touch(living, settings.stationaryTicks());
            refreshName(living);
            return living;
        }
        spawned.remove();
        return null;
    }

    private void copyVisibleTraits(LivingEntity source, LivingEntity clone) {
        // Only rotation, fire, age and sheep colour and shear state are carried over.
        clone.setRotation(source.getLocation().getYaw(), source.getLocation().getPitch());
        clone.setFireTicks(source.getFireTicks());
        if (source instanceof Ageable sourceAgeable && clone instanceof Ageable cloneAgeable) {
            if (sourceAgeable.isAdult()) {
                cloneAgeable.setAdult();
            } else {
                cloneAgeable.setBaby();
            }
        }
        if (source instanceof Sheep sourceSheep && clone instanceof Sheep cloneSheep) {
            cloneSheep.setColor(sourceSheep.getColor());
            cloneSheep.setSheared(sourceSheep.isSheared());
        }
    }

    // --- scanning --------------------------------------------------------------------------

    private void scan() {
        int interval = settings.scanIntervalTicks();
        int threshold = settings.stationaryTicks();
        Map<String, List<LivingEntity>> candidates = new HashMap<>();

        for (World world : plugin.getServer().getWorlds()) {
            if (!settings.worlds().allows(world.getName())) {
                continue;
            }
            for (LivingEntity mob : world.getLivingEntities()) {
                // Visibility is refreshed for every generated tag each scan, even on mobs that are
                // no longer stackable.
                if (keys.hasGeneratedName(mob)) {
                    refreshNameVisibility(mob);
                }
                if (!isStackable(mob)) {
                    continue;
                }
                String currentBlock = StackKeys.blockKey(mob);
                String lastBlock = keys.lastBlock(mob);
                // Each scan on the same block adds one interval; any move resets to 0. With
                // interval 20 and threshold 100, a new mob becomes eligible on its sixth scan.
                if (currentBlock.equals(lastBlock)) {
                    keys.setStationaryTicks(mob, keys.stationaryTicks(mob) + interval);
                } else {
                    keys.setLastBlock(mob, currentBlock);
                    keys.setStationaryTicks(mob, 0);
                }
                if (keys.stationaryTicks(mob) < threshold) {
                    continue;
                }
                // Groups split only by world and type; adult and baby are separated later in
                // isCompatible.
                candidates.computeIfAbsent(groupKey(mob), ignored -> new ArrayList<>()).add(mob);
            }
        }

        // The budget caps merged clusters per scan across all groups. HashMap order decides which
        // groups go first once it runs out.
        int budget = settings.maxMergesPerScan();
        for (List<LivingEntity> group : candidates.values()) {
            if (budget <= 0) {
                break;
            }
            budget -= mergeClusters(group, budget);
        }
    }

    private String groupKey(LivingEntity mob) {
        return mob.getWorld().getName() + ":" + mob.getType().name();
    }

    private int mergeClusters(List<LivingEntity> group, int budget) {
        if (group.size() <= 1) {
            return 0;
        }
        // Anchors are tried in preference order, so locked and larger stacks absorb the others.
        group.sort(anchorPreference());
        Set<UUID> consumed = new HashSet<>();
        int merged = 0;
        for (LivingEntity anchor : group) {
            if (merged >= budget) {
                break;
            }
            if (!isMergeCandidate(anchor, consumed)) {
                continue;
            }
            List<LivingEntity> cluster = new ArrayList<>();
            for (LivingEntity candidate : group) {
                // The anchor passes its own checks, so it is always in its own cluster.
                if (isMergeCandidate(candidate, consumed)
                        && isCompatible(anchor, candidate)
                        && isWithinMergeRange(anchor, candidate)) {
                    cluster.add(candidate);
                }
            }
            // A lone anchor is not marked consumed and may still join a later anchor's cluster.
            if (cluster.size() <= 1) {
                continue;
            }
            boolean changed = mergeCluster(cluster);
            for (LivingEntity mob : cluster) {
                consumed.add(mob.getUniqueId());
            }
            // A cluster already at its final split changes nothing and uses no budget.
            if (changed) {
                merged++;
            }
        }
        return merged;
    }

    /** Prefer keeping an already-locked mob as the surviving entity, then the biggest stack. */
    private Comparator<LivingEntity> anchorPreference() {
        // False sorts before true, so locked mobs come first, then higher counts.
        return Comparator.comparing((LivingEntity mob) -> !keys.isLocked(mob))
                .thenComparingInt(mob -> -keys.count(mob));
    }

    private boolean isMergeCandidate(LivingEntity mob, Set<UUID> consumed) {
        // Re-checked per use because an earlier merge in this scan may already have removed the
        // entity.
        return mob != null
                && mob.isValid()
                && !mob.isDead()
                && !consumed.contains(mob.getUniqueId())
                && isStackable(mob)
                && keys.stationaryTicks(mob) >= settings.stationaryTicks();
    }

    private boolean isCompatible(LivingEntity first, LivingEntity second) {
        if (first == second) {
            return true;
        }
        if (first.getType() != second.getType() || !first.getWorld().equals(second.getWorld())) {
            return false;
        }
        if (first instanceof Ageable firstAgeable && second instanceof Ageable secondAgeable) {
            // Adults and babies never merge. Same-type mobs without an age are always compatible.
            return firstAgeable.isAdult() == secondAgeable.isAdult();
        }
        return true;
    }

    private boolean isWithinMergeRange(LivingEntity anchor, LivingEntity candidate) {
        Location anchorLocation = anchor.getLocation();
        Location candidateLocation = candidate.getLocation();
        // Both limits apply: the vertical gap must be within tolerance and the 3D distance within
        // the radius.
        if (Math.abs(anchorLocation.getY() - candidateLocation.getY()) > settings.verticalTolerance()) {
            return false;
        }
        double radius = settings.mergeRadius();
        return anchorLocation.distanceSquared(candidateLocation) <= radius * radius;
    }

    /**
     * Collapse a cluster into surviving entities while preserving the total.
     *
     * <p>A single entity carries at most {@code maxStackSize}, so a large cluster becomes several
     * entities rather than one oversized count.
     *
     * @return whether any count changed or any entity was removed
     */
    private boolean mergeCluster(List<LivingEntity> cluster) {
        // After sorting, the preferred mobs become keepers and the rest are removed.
        cluster.sort(anchorPreference());
        int total = cluster.stream().mapToInt(keys::count).sum();
        int max = settings.maxStackSize();
        // Example: five mobs totalling 150 with max 64 keep three entities [64, 64, 22], and two
        // are removed. The minimum keeps the keepers to entities that already exist; none are
        // spawned.
        int keeperCount = Math.min(cluster.size(), StackMath.keeperCount(total, max));
        int[] counts = StackMath.distribute(total, max, keeperCount);
        boolean changed = keeperCount < cluster.size();

        for (int i = 0; i < keeperCount; i++) {
            LivingEntity keeper = cluster.get(i);
            changed |= keys.count(keeper) != counts[i];
            keys.markFarmMob(keeper);
            keys.setCount(keeper, counts[i]);
            touch(keeper, settings.stationaryTicks());
            refreshName(keeper);
        }
        // Surplus entities that the total no longer needs are removed.
        for (int i = keeperCount; i < cluster.size(); i++) {
            cluster.get(i).remove();
        }
        return changed;
    }

    /** Whether the mob is tamed by someone other than the given player. */
    public boolean isOwnedByAnotherPlayer(Player player, LivingEntity mob) {
        // Untamed mobs, and tamed mobs with no owner, return false.
        if (mob instanceof Tameable tameable && tameable.isTamed()) {
            AnimalTamer owner = tameable.getOwner();
            return owner != null && !owner.getUniqueId().equals(player.getUniqueId());
        }
        return false;
    }
}
