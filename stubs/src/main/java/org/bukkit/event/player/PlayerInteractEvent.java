// Stand-in for Paper's API: a player clicking, here always on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends Event implements Cancellable {

    private final Player player;
    private final Action action;
    private final Block clickedBlock;
    private final BlockFace blockFace;
    private final EquipmentSlot hand;
    /**
     * Starts at DEFAULT even with no clicked block; Bukkit starts a null-block event at DENY, so
     * it reads as cancelled there.
     */
    private Result useClickedBlock = Result.DEFAULT;
    private Result useItemInHand = Result.DEFAULT;

    public PlayerInteractEvent(Player who, Action action, Block clickedBlock, BlockFace clickedFace, EquipmentSlot hand) {
        this.player = who;
        this.action = action;
        this.clickedBlock = clickedBlock;
        this.blockFace = clickedFace;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public void setUseInteractedBlock(Result useInteractedBlock) {
        this.useClickedBlock = useInteractedBlock;
    }

    public void setUseItemInHand(Result useItemInHand) {
        this.useItemInHand = useItemInHand;
    }

    // Cancelled means the clicked block is not used, as on a server.
    @Override
    public boolean isCancelled() {
        return useClickedBlock == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        useClickedBlock = cancel ? Result.DENY : Result.DEFAULT;
        useItemInHand = useClickedBlock;
    }
}
