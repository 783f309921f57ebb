package com.rallador.modules.items.area;

import com.rallador.modules.items.ItemKind;
import com.rallador.modules.items.ItemRegistry;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Hooks the chopping/slabbing into the block-break event.
 *
 * <p>Runs at {@link EventPriority#HIGHEST} and honours {@code ignoreCancelled}, so a break another plugin denied is never chained into a region. Recognition goes through the same item-id stamp as the rest of the module ({@link ItemRegistry#isKind}), never the display name, so a renamed or recoloured tool still does its job.
 *
 * @see AreaBreakService
 */
public final class AreaBreakListener implements Listener {

    private final ItemRegistry registry;
    private final AreaBreakService areaBreak;

    public AreaBreakListener(ItemRegistry registry, AreaBreakService areaBreak) {
        this.registry = registry;
        this.areaBreak = areaBreak;
    }

    /**
     * Chains the region behind the one block a player really broke, and cancels a wand-selection break.
     *
     * @param event the break to expand or suppress
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // Only the original break is expanded; a sweep's own extra events are never re-entered.
        if (areaBreak.isAreaBreaking(player.getUniqueId())) {
            return;
        }
        // Only the main hand is read. A tool in the off hand never triggers a sweep or the wand
        // guard.
        ItemStack held = player.getInventory().getItemInMainHand();
        // The selector wand never breaks blocks.
        if (registry.isKind(held, ItemKind.SELECTOR_WAND)) {
            // Cancelling here stops the break itself. Because this runs at HIGHEST, only MONITOR
            // listeners still see the event after this.
            event.setCancelled(true);
            return;
        }
        // The original break is left to go ahead. handleBreak only adds the extra blocks around
        // it.
        areaBreak.handleBreak(player, event.getBlock(), held);
    }
}
