/*
 * Drives the selector wand and the selection subcommands. Left and right clicks with the wand set
 * corners 1 and 2. The selection is written to selections.yml under the player's UUID and is read
 * back after a shutdown and a fresh boot on the same folder. customitem selection and clear report
 * the selection and drop it. The other tests show that the wand never breaks blocks, and that a
 * denied world or a missing permission stores nothing and writes no file.
 */
package com.rallador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallador.modules.items.selector.SelectionService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class SelectorTest {

    @TempDir
    Path folder;

    @Test
    void theWandSetsBothCornersWhichOutliveARestart() {
        StandInServer server = Host.boot(folder);
        World world = server.world("world");
        Player player = server.join("Builder");
        player.setPermission("rallador.customitem", true);
        Host.hold(server, player, "selector_wand");

        // The click event comes back cancelled, so the normal left-click action on the block does
        // not go ahead.
        assertTrue(server.click(player, Action.LEFT_CLICK_BLOCK, world.getBlockAt(1, 64, 1), BlockFace.UP).isCancelled());
        server.click(player, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(3, 66, 4), BlockFace.UP);
        // The volume counts both corners: (3 - 1 + 1) * (66 - 64 + 1) * (4 - 1 + 1) = 3 * 3 * 4 =
        // 36.
        assertEquals(List.of(
                "[RallaDor] Corner 1 set to 1, 64, 1.",
                "[RallaDor] Corner 2 set to 3, 66, 4.",
                "[RallaDor] Selection volume: 36 blocks."), player.messages());
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(folder.resolve("selections.yml").toFile());
        // Each player's entry is keyed by the UUID string, with pos1 and pos2 x, y and z stored
        // beneath it.
        String key = player.getUniqueId().toString();
        assertEquals(List.of(1, 64, 1, 3, 66, 4), List.of(saved.getInt(key + ".pos1.x"), saved.getInt(key + ".pos1.y"),
                saved.getInt(key + ".pos1.z"), saved.getInt(key + ".pos2.x"), saved.getInt(key + ".pos2.y"), saved.getInt(key + ".pos2.z")));

        server.shutdown();
        // A new server on the same folder finds the saved entry only if the rejoined Builder gets
        // the same UUID.
        StandInServer restarted = Host.boot(folder);
        Player again = restarted.join("Builder");
        // The selection subcommands need rallador.customitem, so the new player object is granted
        // it again.
        again.setPermission("rallador.customitem", true);
        restarted.dispatch(again, "customitem selection");
        assertEquals(List.of(
                "[RallaDor] Selection in world: 1, 64, 1 to 3, 66, 4",
                "[RallaDor] Size: 3 x 3 x 4, volume 36"), again.messages());

        // After clear, the same query reports no selection.
        restarted.dispatch(again, "customitem clear");
        restarted.dispatch(again, "customitem selection");
        assertEquals("[RallaDor] You have no selection.", Host.last(again));
        // The console cannot hold a selection, so it gets the player-only reply.
        restarted.dispatch(restarted.console(), "customitem selection");
        assertEquals("[RallaDor] Only a player can do that.", restarted.console().messages().getLast());
    }

    @Test
    void theWandNeverBreaksABlock() {
        StandInServer server = Host.boot(folder);
        Block stone = server.world("world").getBlockAt(0, 64, 0);
        stone.setType(Material.STONE);
        Player player = server.join("Builder");
        Host.hold(server, player, "selector_wand");
        // Breaking with the wand in hand leaves the stone in place.
        server.breakBlock(player, stone);
        assertEquals(Material.STONE, stone.getType());
    }

    @Test
    void aWandInADeniedWorldOrWithoutPermissionSetsNothing() throws Exception {
        // This denies world_nether for every item through config.yml, unlike the per-item
        // denied-worlds list.
        StandInServer server = Host.boot(folder, "config.yml", "worlds:\n  denied: [world_nether]\n");
        Player player = server.join("Builder");
        Host.hold(server, player, "selector_wand");
        // The first click fails the world check. The second, in an allowed world, fails only after
        // the item permission is explicitly set to false.
        server.click(player, Action.LEFT_CLICK_BLOCK, server.world("world_nether").getBlockAt(0, 64, 0), BlockFace.UP);
        player.setPermission("rallador.item.selector_wand", false);
        server.click(player, Action.RIGHT_CLICK_BLOCK, server.world("world").getBlockAt(0, 64, 0), BlockFace.UP);

        assertEquals(List.of(
                "[RallaDor] This item doesn't work in this world.",
                "[RallaDor] You don't have permission to do that."), player.messages());
        // No selection is stored in memory and no file is written.
        assertTrue(Host.plugin(server).services().get(SelectionService.class)
                .orElseThrow().get(player).isEmpty());
        assertTrue(Files.notExists(folder.resolve("selections.yml")));
    }
}
