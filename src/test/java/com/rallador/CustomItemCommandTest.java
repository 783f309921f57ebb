/*
 * Checks the customitem command against a freshly booted server. Each test boots on a temporary
 * folder through Host.boot and sends command lines as the console or as a player. It then reads
 * back inventories, the ItemRegistry and each sender's recorded messages. Together the tests cover
 * giving, listing, error replies, permission gating and tab completion.
 */
package com.rallador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallador.modules.items.ItemKind;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class CustomItemCommandTest {

    @TempDir
    Path folder;

    @Test
    void theConsoleGivesATreeAxeNamedInTheReceiversLanguage() {
        StandInServer server = Host.boot(folder);
        Player piet = server.join("Piet");
        // The receiver is set to Dutch, so the axe's display name follows the receiver's locale,
        // while the console's reply stays in English.
        piet.setLocale(Locale.of("nl", "NL"));

        server.dispatch(server.console(), "customitem give tree_axe Piet");

        ItemStack axe = piet.getInventory().getItemInMainHand();
        assertTrue(Host.registry(server).isKind(axe, ItemKind.TREE_AXE));
        assertEquals("Boomkapbijl", Host.name(axe));
        assertEquals("[RallaDor] Gave Tree Axe to Piet.", server.console().messages().getLast());
    }

    @Test
    void giveNamesWhatWasNotFound() {
        StandInServer server = Host.boot(folder);
        // The three lines fail in order: an unknown id, an offline player, and a console give with
        // no receiver named.
        server.dispatch(server.console(), "customitem give laser");
        server.dispatch(server.console(), "customitem give tree_axe Nobody");
        server.dispatch(server.console(), "customitem give tree_axe");
        assertEquals(List.of(
                "[RallaDor] There is no item 'laser'.",
                "[RallaDor] Player 'Nobody' is not online.",
                "[RallaDor] Name the player who gets the item."), server.console().messages());
    }

    @Test
    void listShowsTheActiveItems() {
        // With the stacking module turned off in config.yml, only three catalogue items are
        // listed, and the header count matches that active number, not all six.
        StandInServer server = Host.boot(folder, "config.yml", "modules:\n  stacking: false\n");
        server.dispatch(server.console(), "customitem list");
        assertEquals(List.of(
                "[RallaDor] Catalogue items (3):",
                "[RallaDor] - tree_axe: Tree Axe",
                "[RallaDor] - area_pickaxe: Area Pickaxe",
                "[RallaDor] - selector_wand: Selector Wand"), server.console().messages());
        // stack_nametag is unknown to give as well as absent from the list, so a disabled module's
        // items cannot be handed out.
        server.dispatch(server.console(), "customitem give stack_nametag");
        assertEquals("[RallaDor] There is no item 'stack_nametag'.", server.console().messages().getLast());
    }

    @Test
    void aSenderNeedsThePermissionToUseOrCompleteIt() {
        StandInServer server = Host.boot(folder);
        Player player = server.join("Alex");
        // Without rallador.customitem, the command is refused, completion offers nothing, and slot
        // 0 stays empty, which proves no item was given.
        server.dispatch(player, "customitem give tree_axe");
        assertEquals("[RallaDor] You don't have permission to do that.", Host.last(player));
        assertEquals(List.of(), server.complete(player, "customitem "));
        assertNull(player.getInventory().getItem(0));

        player.setPermission("rallador.customitem", true);
        server.dispatch(player, "customitem give tree_axe");
        assertTrue(Host.registry(server).isKind(player.getInventory().getItemInMainHand(), ItemKind.TREE_AXE));
        // Subcommands complete in a fixed order, and the id suggestions for give equal activeIds
        // in the same order.
        assertEquals(List.of("list", "give", "selection", "clear"), server.complete(player, "customitem "));
        assertEquals(Host.registry(server).activeIds(), server.complete(player, "customitem give "));
        // The third argument completes to online player names, and Alex is the only player online.
        assertEquals(List.of("Alex"), server.complete(player, "customitem give tree_axe "));
        server.dispatch(player, "customitem what");
        // An unknown subcommand is answered with the usage line, not with an error about the item.
        assertEquals("[RallaDor] Usage: /customitem <list|give <id> [player]|selection|clear>", Host.last(player));
    }
}
