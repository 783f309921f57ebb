/*
 * Turns block clicks made with a selector wand into selection corners: a left-click calls
 * SelectionService.setPos1 and a right-click calls setPos2. The player is then told the corner,
 * and the volume once both corners are set. The wand is found by ItemRegistry.definitionOf on the
 * main-hand item. ItemRegistry also decides permission and world. With ignoreCancelled, clicks
 * that an earlier listener has already cancelled are skipped.
 */
package com.rallador.modules.items.selector;

import com.rallador.RallaDorPlugin;
import com.rallador.modules.items.ItemDefinition;
import com.rallador.modules.items.ItemKind;
import com.rallador.modules.items.ItemRegistry;

import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * The selector wand: a left-click on a block sets corner 1, a right-click corner 2. Main hand only,
 * recognised by the item's id stamp like every catalogue item.
 */
public final class SelectorListener implements Listener {

    private final RallaDorPlugin plugin;
    private final ItemRegistry registry;
    private final SelectionService selections;

    public SelectorListener(RallaDorPlugin plugin, ItemRegistry registry, SelectionService selections) {
        this.plugin = plugin;
        this.registry = registry;
        this.selections = selections;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only the main-hand event is handled, so a click with the wand in the off hand does
        // nothing here.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        boolean first = event.getAction() == Action.LEFT_CLICK_BLOCK;
        Block clicked = event.getClickedBlock();
        // Clicks on air and physical actions stop here, since only block clicks have a block to
        // record.
        if ((!first && event.getAction() != Action.RIGHT_CLICK_BLOCK) || clicked == null) {
            return;
        }
        Player player = event.getPlayer();
        ItemDefinition definition = registry.definitionOf(player.getInventory().getItemInMainHand());
        if (definition == null || definition.kind() != ItemKind.SELECTOR_WAND) {
            return;
        }
        // Cancelled before the checks, so the wand never uses the block even when it is refused.
        event.setCancelled(true);
        // Permission is checked before the world. Either refusal leaves the event cancelled and
        // sets no corner.
        if (!registry.canUse(player, definition)) {
            plugin.messages().send(player, "error.no-permission");
            return;
        }
        if (!registry.allowsWorld(definition, clicked.getWorld().getName())) {
            plugin.messages().send(player, "items.world-disabled");
            return;
        }
        // The setter returns the updated selection, and the message reads the new corner from it.
        Selection selection = first ? selections.setPos1(player, clicked) : selections.setPos2(player, clicked);
        plugin.messages().send(player, first ? "items.wand-pos1" : "items.wand-pos2",
                Map.of("pos", (first ? selection.pos1() : selection.pos2()).toString()));
        if (selection.isComplete()) {
            plugin.messages().send(player, "items.wand-volume", Map.of("volume", String.valueOf(selection.volume())));
        }
    }
}
