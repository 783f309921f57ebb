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
 * The {@link ItemKind#STACK_SEPARATOR} tool: right-clicking a stacked mob peels exactly one mob off
 * its stack, and spends one durability point of the separator item when its definition consumes
 * durability.
 */
public final class SeparatorService {
    private final RallaDorPlugin plugin;
    private final ItemRegistry registry;
    private final StackService stacks;

    public SeparatorService(RallaDorPlugin plugin, ItemRegistry registry, StackService stacks) {
        this.plugin = plugin;
        this.registry = registry;
        this.stacks = stacks;
    }

    /** True when {@code stack} is a tool-core item whose registered kind is {@link ItemKind#STACK_SEPARATOR}. */
    public boolean isSeparator(ItemStack stack) {
        return registry.isKind(stack, ItemKind.STACK_SEPARATOR);
    }

    /**
     * Peels one mob off {@code entity}'s stack. Does nothing but explain itself when the player lacks
     * permission, the target is not a valid stack, or the target is a single mob that cannot be split
     * further.
     */
    public void separate(Player player, LivingEntity entity, ItemStack held) {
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
        // Unlike a cage capture, named, riding or carrying mobs are not refused here.
        if (entity.isDead() || !entity.isValid() || !stacks.settings().isAllowedType(entity.getType())) {
            plugin.messages().send(player, "stacking.separator-invalid-target");
            return;
        }
        if (stacks.isOwnedByAnotherPlayer(player, entity)) {
            plugin.messages().send(player, "stacking.separator-invalid-target");
            return;
        }
        // A single mob has nothing to peel off.
        if (stacks.count(entity) <= 1) {
            plugin.messages().send(player, "stacking.separator-not-stacked");
            return;
        }

        // A null result means the split did not happen, so no durability is spent.
        if (stacks.separateOne(entity) == null) {
            plugin.messages().send(player, "stacking.separator-invalid-target");
            return;
        }

        // Durability is spent only after a successful split, one point per use.
        if (definition.consumeDurability()) {
            Items.damage(held, 1);
        }
        plugin.messages().send(player, "stacking.separator-success", Map.of(
                "mob", stacks.friendlyName(entity.getType()),
                "remaining", String.valueOf(stacks.count(entity))));
    }
}
