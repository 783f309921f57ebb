// Stand-in for Paper's API: a 36-slot player inventory whose first slot is the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    // The slot's own stack is handed out, so a change to it stays, as on a server.
    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) {
                leftOver.put(i, items[i]);
            } else {
                slots[slot] = items[i];
            }
        }
        return leftOver;
    }
}
