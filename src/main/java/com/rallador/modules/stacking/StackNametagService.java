/*
 * Handles a player using the stack-nametag item on a mob: it resolves the item's definition,
 * checks permission, world and whether the mob can stack, refuses an already locked stack, then
 * locks the stack through StackService, takes one item from the player and reports the mob name
 * and count. Each failed check sends its own message and returns before anything changes, so the
 * item is consumed only after a lock.
 */
package com.rallador.modules.stacking;

import com.rallador.RallaDorPlugin;
import com.rallador.modules.items.ItemDefinition;
import com.rallador.modules.items.ItemKind;
import com.rallador.modules.items.ItemRegistry;
import com.rallador.util.Items;

import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies the stack nametag item, which locks the targeted stack and consumes one nametag.
 */
public final class StackNametagService {

    private final RallaDorPlugin plugin;
    private final ItemRegistry registry;
    private final StackService stacks;

    public StackNametagService(RallaDorPlugin plugin, ItemRegistry registry, StackService stacks) {
        this.plugin = plugin;
        this.registry = registry;
        this.stacks = stacks;
    }

    public boolean isNametag(ItemStack stack) {
        return registry.isKind(stack, ItemKind.STACK_NAMETAG);
    }

    public void apply(Player player, LivingEntity target, ItemStack nametag) {
        ItemDefinition definition = registry.definitionOf(nametag);
        // An item with no registered definition is ignored without any message.
        if (definition == null) {
            return;
        }
        if (!registry.canUse(player, definition)) {
            plugin.messages().send(player, "error.no-permission");
            return;
        }
        if (!registry.allowsWorld(definition, target.getWorld().getName())) {
            plugin.messages().send(player, "items.world-disabled");
            return;
        }
        if (!stacks.isStackable(target)) {
            plugin.messages().send(player, "stacking.nametag-invalid");
            return;
        }
        // Refusing here keeps a nametag from being spent on a stack that is already locked.
        if (stacks.isLocked(target)) {
            plugin.messages().send(player, "stacking.nametag-already-locked", Map.of(
                    "mob", stacks.friendlyName(target.getType())));
            return;
        }
        // Locking also raises the count to at least one, marks the mob as a farm mob and refreshes
        // its nametag, so the count reported below is read after the lock.
        stacks.lock(target);
        Items.consumeOne(player, nametag);
        plugin.messages().send(player, "stacking.nametag-applied", Map.of(
                "mob", stacks.friendlyName(target.getType()),
                "count", String.valueOf(stacks.count(target))));
    }
}
