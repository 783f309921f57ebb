package com.rallador.modules.stacking;

import com.rallador.RallaDorPlugin;
import com.rallador.modules.items.ItemDefinition;
import com.rallador.modules.items.ItemKind;
import com.rallador.modules.items.ItemRegistry;
import com.rallador.util.Items;
import com.rallador.util.Text;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Mob cages: a capture-and-release mechanic on top of {@link StackService}. Right-clicking a living
 * mob with a cage stores it in the cage's {@link CagePayload}; sneak-right-clicking a block with a
 * filled cage releases that mob back into the world.
 */
public final class MobCageService {
    private final RallaDorPlugin plugin;
    private final ItemRegistry registry;
    private final StackService stacks;
    private final StackKeys keys;

    public MobCageService(RallaDorPlugin plugin, ItemRegistry registry, StackService stacks) {
        this.plugin = plugin;
        this.registry = registry;
        this.stacks = stacks;
        // Uses the same keys as StackService, so cage payloads and stack data share one key set.
        this.keys = stacks.keys();
    }

    /** True when {@code stack} is a tool-core item whose registered kind is {@link ItemKind#MOB_CAGE}. */
    public boolean isCage(ItemStack stack) {
        return registry.isKind(stack, ItemKind.MOB_CAGE);
    }

    /** The payload currently stored on a cage stack, or {@code null} when the cage is empty. */
    public CagePayload read(ItemStack stack) {
        if (!isCage(stack)) {
            return null;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return null;
        }
        // With no payload stored, the container yields nothing and decode returns null, which
        // reads as an empty cage.
        return CagePayload.decode(meta.getPersistentDataContainer().get(keys.cagePayload(), PersistentDataType.STRING));
    }

    /**
     * Captures up to a full cage's worth of {@code entity}'s stack into the held cage. Does nothing
     * but explain itself when the cage holds a different or unlocked mob, is full, the target cannot
     * be captured, or the player's inventory has no room for the filled cage.
     */
    public void capture(Player player, LivingEntity entity, ItemStack held) {
        ItemDefinition definition = registry.definitionOf(held);
        if (definition == null) {
            return;
        }
        if (!registry.canUse(player, definition)) {
            plugin.messages().send(player, "error.no-permission");
            return;
        }
        if (!registry.allowsWorld(definition, entity.getWorld().getName())) {
            plugin.messages().send(player, "items.world-disabled");
            return;
        }
        if (!canCapture(player, entity)) {
            plugin.messages().send(player, "stacking.cage-invalid-target");
            return;
        }

        int max = stacks.settings().maxStackSize();
        CagePayload stored = read(held);
        int storedCount = stored == null ? 0 : stored.count();
        // A filled cage only accepts more mobs when its payload is locked. An unlocked payload is
        // refused here.
        if (stored != null && !stored.locked()) {
            plugin.messages().send(player, "stacking.cage-needs-seed");
            return;
        }
        // The stored type must equal the entity's name in the same uppercased form typeName()
        // produces.
        if (stored != null && !stored.typeName().equals(typeName(entity.getType()))) {
            plugin.messages().send(player, "stacking.cage-type-mismatch", Map.of(
                    "mob", stored.friendlyName(),
                    "count", String.valueOf(stored.count()),
                    "max", String.valueOf(max)));
            return;
        }

        int targetCount = stacks.count(entity);
        // A single mob may be captured unlocked, but a stack of more than one must be locked.
        if (targetCount > 1 && !stacks.isLocked(entity)) {
            plugin.messages().send(player, "stacking.cage-needs-locked-stack");
            return;
        }
        int captured = StackMath.captureAmount(storedCount, targetCount, max);
        // Zero or less means the cage has no room left at the configured maximum.
        if (captured <= 0) {
            plugin.messages().send(player, "stacking.cage-full", Map.of("count", String.valueOf(storedCount), "max", String.valueOf(max)));
            return;
        }
        // When one cage is split off a held stack, the filled cage is given to the player,
        // so require a free inventory slot up front.
        if (held.getAmount() > 1 && player.getInventory().firstEmpty() == -1) {
            plugin.messages().send(player, "stacking.cage-no-space");
            return;
        }

        int remainder = StackMath.remainderAfterCapture(targetCount, captured);
        // Read before the entity may be removed below. Past the checks above, a stored payload is
        // always locked, so topping up keeps it locked.
        boolean locked = stored != null ? stored.locked() : stacks.isLocked(entity);
        if (remainder <= 0) {
            entity.remove();
        } else {
            stacks.setCount(entity, remainder);
        }

        CagePayload payload = new CagePayload(typeName(entity.getType()), storedCount + captured, locked);
        ItemStack filled = buildFilled(player, definition, payload);
        // One cage is split off a larger held stack and the filled one goes to the
        // inventory. Otherwise the main-hand item is replaced.
        if (held.getAmount() > 1) {
            held.setAmount(held.getAmount() - 1);
            Items.give(player, filled);
        } else {
            player.getInventory().setItemInMainHand(filled);
        }
        plugin.messages().send(player, "stacking.cage-captured", Map.of(
                "mob", payload.friendlyName(),
                "amount", String.valueOf(captured),
                "stored", String.valueOf(payload.count()),
                "max", String.valueOf(max)));
    }

    /** Whether {@code entity} is a live, allowed, unnamed mob the player may capture. */
    private boolean canCapture(Player player, LivingEntity entity) {
        // Players are never capturable, even though they are living entities.
        if (entity == null || entity.isDead() || !entity.isValid() || entity instanceof Player) {
            return false;
        }
        if (!stacks.settings().isAllowedType(entity.getType())) {
            return false;
        }
        // Refuse mobs that are riding or carrying other entities.
        if (entity.isInsideVehicle() || !entity.getPassengers().isEmpty()) {
            return false;
        }
        // Skip mobs a player has given a name.
        if (keys.hasPlayerGivenName(entity)) {
            return false;
        }
        // Never capture a mob owned by another player.
        if (stacks.isOwnedByAnotherPlayer(player, entity)) {
            return false;
        }
        return true;
    }

    /** Releases the cage's mob as a single spawned stack of the stored count at a free space near the clicked block. */
    public void release(Player player, ItemStack held, Block clicked, BlockFace face) {
        ItemDefinition definition = registry.definitionOf(held);
        if (definition == null) {
            return;
        }
        if (!registry.canUse(player, definition)) {
            plugin.messages().send(player, "error.no-permission");
            return;
        }
        if (!registry.allowsWorld(definition, clicked.getWorld().getName())) {
            plugin.messages().send(player, "items.world-disabled");
            return;
        }
        CagePayload payload = read(held);
        if (payload == null) {
            plugin.messages().send(player, "stacking.cage-empty");
            return;
        }
        EntityType type = Items.livingEntityType(payload.typeName());
        if (type == null) {
            plugin.messages().send(player, "stacking.cage-unknown-mob", Map.of("mob", payload.friendlyName()));
            return;
        }
        Block placement = freeSpaceNear(clicked, face);
        if (placement == null) {
            plugin.messages().send(player, "stacking.cage-no-release-space");
            return;
        }

        // Centres the spawn on the block's X/Z.
        Location spawnLocation = placement.getLocation().add(0.5, 0.0, 0.5);
        LivingEntity released = stacks.spawnStack(spawnLocation, type, payload.count(), payload.locked());
        if (released == null) {
            plugin.messages().send(player, "stacking.cage-invalid-target");
            return;
        }
        // The cage is emptied only after the spawn succeeds, so a failed release keeps the
        // payload. From a held stack of filled cages only the released one is emptied.
        if (held.getAmount() > 1) {
            held.setAmount(held.getAmount() - 1);
            Items.give(player, buildEmpty(player, definition));
        } else {
            player.getInventory().setItemInMainHand(buildEmpty(player, definition));
        }
        plugin.messages().send(player, "stacking.cage-released", Map.of(
                "mob", payload.friendlyName(),
                "amount", String.valueOf(payload.count())));
    }

    /**
     * The block just past {@code clicked} on {@code face}, if it can hold a released mob (a passable
     * footprint with passable space above). Falls back to the block above it.
     */
    private Block freeSpaceNear(Block clicked, BlockFace face) {
        if (clicked == null || face == null) {
            return null;
        }
        // Only two spots are tried: the block against the clicked face, then the one above it.
        // Each needs a two-block-tall passable column.
        Block primary = clicked.getRelative(face);
        if (isFree(primary)) {
            return primary;
        }
        Block above = primary.getRelative(BlockFace.UP);
        return isFree(above) ? above : null;
    }

    /** A block is free when it and the block above are both passable. */
    private boolean isFree(Block block) {
        return block != null && isPassable(block) && isPassable(block.getRelative(BlockFace.UP));
    }

    private boolean isPassable(Block block) {
        Material material = block.getType();
        // Air counts as passable. Any other block must be passable, non-solid and not liquid, so
        // water is refused.
        return material.isAir() || (block.isPassable() && !material.isSolid() && !block.isLiquid());
    }

    private ItemStack buildFilled(Player viewer, ItemDefinition definition, CagePayload payload) {
        // Built fresh in the viewer's language, so the filled name and lore follow the player
        // holding it.
        ItemStack cage = registry.create(definition, plugin.messages().languageOf(viewer));
        ItemMeta meta = cage.getItemMeta();
        if (meta == null) {
            return cage;
        }
        Map<String, String> placeholders = Map.of(
                "mob", payload.friendlyName(),
                "count", String.valueOf(payload.count()),
                "max", String.valueOf(stacks.settings().maxStackSize()));
        String name = plugin.messages().text(viewer, "stacking.cage-filled-name", placeholders);
        List<String> lore = plugin.messages().lines(viewer,
                payload.locked() ? "stacking.cage-filled-lore-locked" : "stacking.cage-filled-lore",
                placeholders);
        meta.displayName(Text.itemText(name));
        if (!lore.isEmpty()) {
            meta.lore(Text.itemLore(lore));
        }
        // This string is what read() decodes. The display name and lore are only presentation.
        meta.getPersistentDataContainer().set(keys.cagePayload(), PersistentDataType.STRING, payload.encode());
        cage.setItemMeta(meta);
        return cage;
    }

    private ItemStack buildEmpty(Player viewer, ItemDefinition definition) {
        return registry.create(definition, plugin.messages().languageOf(viewer));
    }

    private String typeName(EntityType type) {
        // The namespaced key's path, uppercased (for example "zombie" becomes "ZOMBIE"), matching
        // the uppercased form in CagePayload.
        return type.getKey().getKey().toUpperCase(Locale.ROOT);
    }
}
