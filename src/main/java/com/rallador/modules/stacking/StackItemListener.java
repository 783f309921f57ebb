package com.rallador.modules.stacking;

import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Routes the interaction events for the mob-stacking feature: seeding newly spawned mobs, applying
 * nametags, capturing and releasing mob cages, and separating stacks. Entity clicks use
 * {@link PlayerInteractEntityEvent} at {@link EventPriority#HIGHEST} and cancel the event once an
 * item action is consumed. All item actions are main-hand only.
 */
public final class StackItemListener implements Listener {
    private final StackService stacks;
    private final StackNametagService nametags;
    private final MobCageService cages;
    private final SeparatorService separators;

    public StackItemListener(StackService stacks, StackNametagService nametags, MobCageService cages, SeparatorService separators) {
        this.stacks = stacks;
        this.nametags = nametags;
        this.cages = cages;
        this.separators = separators;
    }

    /** Gives a newly spawned allowed mob a count of 1 when it has none, then touches it. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        LivingEntity living = event.getEntity();
        if (!stacks.settings().isAllowedType(living.getType())) {
            return;
        }
        // An existing count is kept, so a mob spawned with a count is not reset to 1.
        if (!stacks.keys().hasCount(living)) {
            stacks.keys().setCount(living, 1);
        }
        stacks.touch(living, 0);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        // The event also fires for the off hand. Ignoring it keeps one click from acting twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (!(event.getRightClicked() instanceof LivingEntity living)) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack held = player.getInventory().getItemInMainHand();
        if (nametags.isNametag(held)) {
            // Cancelled before the service runs, so the vanilla interaction is blocked even when
            // the action is refused.
            event.setCancelled(true);
            nametags.apply(player, living, held);
        } else if (cages.isCage(held)) {
            event.setCancelled(true);
            cages.capture(player, living, held);
        } else if (separators.isSeparator(held)) {
            event.setCancelled(true);
            separators.separate(player, living, held);
        }
    }

    /** Releases a cage that the player is holding and sneak-right-clicking on a block. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractBlock(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack held = player.getInventory().getItemInMainHand();
        // Without sneaking, a right-click with a cage falls through to normal handling.
        if (!cages.isCage(held) || !player.isSneaking()) {
            return;
        }
        Block clicked = event.getClickedBlock();
        if (clicked == null) {
            return;
        }
        // Denying both block and item use stops the clicked block from being used and the cage's
        // own vanilla use.
        event.setCancelled(true);
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);
        cages.release(player, held, clicked, event.getBlockFace());
    }
}
