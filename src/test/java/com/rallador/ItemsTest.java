/*
 * Exercises the item catalogue and the area-breaking tools. Tests boot on the default items.yml or
 * on one they write first, then check the loaded ids, the filled-in defaults and the skipped
 * entries. Others build blocks in a world, give a tool through Host.hold and break one block with
 * server.breakBlock. They then count what turned to air, which item drops appeared and how much
 * durability was charged. The last two tests call TreeBlocks, FloodFill, AreaGeometry and
 * Durability directly, with no server.
 */
package com.rallador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallador.modules.items.ItemCatalog;
import com.rallador.modules.items.ItemDefinition;
import com.rallador.modules.items.area.AreaGeometry;
import com.rallador.modules.items.area.Durability;
import com.rallador.modules.items.area.FloodFill;
import com.rallador.modules.items.area.TreeBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class ItemsTest {

    @TempDir
    Path folder;

    @Test
    void theCatalogueLoadsItsSixItems() throws Exception {
        StandInServer server = Host.boot(folder);
        // Loading reports its count to the log under the plug-in's prefix.
        assertTrue(server.log().contains("[INFO] [RallaDor] Loaded 6 catalogue item(s) from items.yml."));
        assertEquals(List.of("tree_axe", "area_pickaxe", "selector_wand", "stack_nametag", "mob_cage", "stack_separator"),
                Host.registry(server).activeIds());
        // The pickaxe's cap follows its radius, also after a user raises it.
        assertEquals(9, Host.registry(server).catalog().get("area_pickaxe").maxBlocks());
        // The default items.yml is edited on disk to raise the pickaxe from radius 1 to radius 2.
        // The following reload must pick up the change without a restart.
        Path items = folder.resolve("items.yml");
        Files.writeString(items, Files.readString(items).replace("radius: 1", "radius: 2"));
        server.dispatch(server.console(), "rallador reload");
        // The cap fits (2r + 1) squared: a 3 by 3 slab gives 9 at radius 1, and a 5 by 5 slab
        // gives 25 at radius 2.
        assertEquals(25, Host.registry(server).catalog().get("area_pickaxe").maxBlocks());
    }

    @Test
    void theTreeAxeFellsEveryLogAndLeavesTheLeaves() {
        StandInServer server = Host.boot(folder);
        World world = server.world("world");
        // A five-log trunk from y 64 to 68 at (10, 10), with a 3 by 3 layer of leaves on top at y
        // 69.
        for (int y = 64; y < 69; y++) {
            world.getBlockAt(10, y, 10).setType(Material.OAK_LOG);
        }
        for (int x = 9; x <= 11; x++) {
            for (int z = 9; z <= 11; z++) {
                world.getBlockAt(x, 69, z).setType(Material.OAK_LEAVES);
            }
        }
        Player player = server.join("Lumberjack");
        ItemStack axe = Host.hold(server, player, "tree_axe");

        server.breakBlock(player, world.getBlockAt(10, 64, 10));

        for (int y = 64; y < 69; y++) {
            assertEquals(Material.AIR, world.getBlockAt(10, y, 10).getType());
        }
        // The leaf directly above the trunk survives, because leaves may be walked through but are
        // never broken.
        assertEquals(Material.OAK_LEAVES, world.getBlockAt(10, 69, 10).getType());
        // Five log drops: the broken origin plus four extras.
        assertEquals(List.of(Material.OAK_LOG, Material.OAK_LOG, Material.OAK_LOG, Material.OAK_LOG, Material.OAK_LOG), drops(world));
        // The damage equals the charge for the four extra logs alone, not for all five broken
        // logs.
        assertEquals(Durability.extraDamage(4, Durability.DEFAULT_DIVISOR), ((Damageable) axe.getItemMeta()).getDamage());
    }

    @Test
    void theAreaPickaxeTakesTheWallButBlacklistedAndProtectedBlocks() {
        StandInServer server = Host.boot(folder);
        World world = server.world("world");
        // A 3 by 3 stone wall lying in the x-y plane at z 5, centred on (10, 65, 5).
        for (int x = 9; x <= 11; x++) {
            for (int y = 64; y <= 66; y++) {
                world.getBlockAt(x, y, 5).setType(Material.STONE);
            }
        }
        Block bedrock = world.getBlockAt(9, 66, 5);
        bedrock.setType(Material.BEDROCK);
        Block protectedStone = world.getBlockAt(11, 64, 5);
        // The listener cancels the break event only for protectedStone, so the pickaxe must honour
        // cancelled events for its extra blocks.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockBreakEvent event) {
                event.setCancelled(event.getBlock().equals(protectedStone));
            }
        }, server.plugin());
        Player player = server.join("Miner");
        // Facing north puts the slab across the z axis, in the same x-y plane as the wall.
        player.setTargetBlockFace(BlockFace.NORTH);
        ItemStack pickaxe = Host.hold(server, player, "area_pickaxe");

        server.breakBlock(player, world.getBlockAt(10, 65, 5));

        assertEquals(Material.BEDROCK, bedrock.getType());
        assertEquals(Material.STONE, protectedStone.getType());
        // Of the 9 wall blocks, the blacklisted bedrock and the protected stone remain, so 9 - 2 =
        // 7 drops.
        assertEquals(7, drops(world).size(), "the origin and six extras");
        // Only the six extra blocks are charged, at the default divisor.
        assertEquals(Durability.extraDamage(6, Durability.DEFAULT_DIVISOR), ((Damageable) pickaxe.getItemMeta()).getDamage());
    }

    @Test
    void withoutPermissionOrInADeniedWorldOnlyTheOneBlockBreaks() {
        // Written before boot, so this one-item catalogue is what the plug-in loads. The tree axe
        // is denied only in world_nether.
        StandInServer server = Host.boot(folder, "items.yml", """
                items:
                  tree_axe:
                    kind: tree_axe
                    material: diamond_axe
                    denied-worlds: [world_nether]
                """);
        Player player = server.join("Lumberjack");
        Host.hold(server, player, "tree_axe");
        // Each world gets a two-log column at (0, 64, 0) and (0, 65, 0). The upper log shows
        // whether felling went beyond the broken block.
        for (World world : List.of(server.world("world_nether"), server.world("world"))) {
            world.getBlockAt(0, 64, 0).setType(Material.OAK_LOG);
            world.getBlockAt(0, 65, 0).setType(Material.OAK_LOG);
        }
        // The first break lacks the item permission in an allowed world. The second has the
        // permission but happens in the denied world.
        player.setPermission("rallador.item.tree_axe", false);

        server.breakBlock(player, server.world("world").getBlockAt(0, 64, 0));
        player.setPermission("rallador.item.tree_axe", true);
        server.breakBlock(player, server.world("world_nether").getBlockAt(0, 64, 0));

        // The upper log survives in both worlds, so each check alone stops the area effect.
        assertEquals(Material.OAK_LOG, server.world("world").getBlockAt(0, 65, 0).getType());
        assertEquals(Material.OAK_LOG, server.world("world_nether").getBlockAt(0, 65, 0).getType());
    }

    @Test
    void theCatalogueSkipsUnknownEntriesAndFillsDefaults() {
        // The entries test normalisation: a mixed-case id and kind, a namespaced material, an
        // over-large radius and a zero divisor. They also include one unknown kind and one unknown
        // material.
        StandInServer server = Host.boot(folder, "items.yml", """
                items:
                  Odd-Axe:
                    kind: TREE_AXE
                    material: minecraft:diamond_axe
                  pick:
                    kind: area_pickaxe
                    material: diamond_pickaxe
                    radius: 20
                    durability-divisor: 0
                    blacklist: [Bedrock]
                  ghost:
                    kind: laser
                    material: stone
                  rock:
                    kind: selector_wand
                    material: unobtainium
                """);
        ItemCatalog catalog = Host.registry(server).catalog();
        // Only Odd-Axe and pick survive. Each skipped entry is logged with its reason.
        assertEquals(2, catalog.size());
        assertNull(catalog.get("ghost"));
        assertTrue(server.log().contains("[WARNING] [RallaDor] Skipping item 'ghost' in items.yml: unknown kind 'laser'."));
        assertTrue(server.log().contains("[WARNING] [RallaDor] Skipping item 'rock' in items.yml: unknown material 'unobtainium'."));

        // Lookup ignores case, and the id is normalised to lower case with hyphens turned into
        // underscores.
        ItemDefinition axe = catalog.get("ODD-AXE");
        assertEquals("odd_axe", axe.id());
        // With no names configured, the display name comes from the id, and it is returned even
        // when Dutch is asked for.
        assertEquals("Odd Axe", axe.name().get("nl", "en"));
        assertEquals("rallador.item.odd_axe", axe.permission());
        // The defaults for a tree axe are area breaking and durability use, with no glint.
        assertTrue(axe.isAreaBreaking() && axe.consumeDurability() && !axe.glint());
        assertEquals(Durability.DEFAULT_DIVISOR, axe.durabilityDivisor());

        ItemDefinition pick = catalog.get("pick");
        // Radius 20 is clamped to MAX_RADIUS, and the block cap follows the clamped radius, not
        // the configured one.
        assertEquals(AreaGeometry.MAX_RADIUS, pick.radius());
        assertEquals(AreaGeometry.slabSize(AreaGeometry.MAX_RADIUS), pick.maxBlocks());
        // A divisor of 0 is raised to 1.
        assertEquals(1, pick.durabilityDivisor());
        // The blacklist entry Bedrock matches the upper-case material name BEDROCK.
        assertTrue(pick.blacklist().matches("BEDROCK"));
        assertFalse(pick.blacklist().matches("STONE"));
    }

    @Test
    void treeRulesWalkUpThroughLeavesButBreakOnlyWood() {
        // isLog accepts a namespaced, lower-case, hyphenated name.
        assertTrue(TreeBlocks.isLog("minecraft:dark-oak_log"));
        assertTrue(TreeBlocks.isLog("CRIMSON_STEM") && TreeBlocks.isLog("STRIPPED_BIRCH_WOOD"));
        // Leaves, the bare suffix "LOG_" and null are all rejected.
        assertFalse(TreeBlocks.isLog("OAK_LEAVES") || TreeBlocks.isLog("LOG_") || TreeBlocks.isLog(null));
        // Nether wart blocks and shroomlights let the walk pass through without being logs.
        assertTrue(TreeBlocks.connects("NETHER_WART_BLOCK") && TreeBlocks.connects("SHROOMLIGHT"));
        assertFalse(TreeBlocks.isBreakable("OAK_LEAVES"));

        // A column from y 0 to 9: the walk never steps down and stops at the cap, origin first.
        List<int[]> walked = FloodFill.collect(0, 5, 0, 3, 0, 1, (x, y, z) -> x == 0 && z == 0 && y >= 0 && y < 10);
        // Starting at y 5, the walk yields 5, 6, 7 and then stops at three entries. It never
        // visits 4 or below, although the column goes down to y 0.
        assertEquals(List.of(5, 6, 7), walked.stream().map(position -> position[1]).toList());
        // With every position accepted, the call still returns the origin alone.
        assertEquals(1, FloodFill.collect(0, 0, 0, 0, 0, 1, (x, y, z) -> true).size());
    }

    @Test
    void slabsLieAcrossTheFacingAndCostByExtraBlocks() {
        // planeOf maps a facing to the plane across it. A null facing falls back to horizontal.
        assertEquals(AreaGeometry.Plane.NORTH_SOUTH, AreaGeometry.planeOf(BlockFace.SOUTH));
        assertEquals(AreaGeometry.Plane.EAST_WEST, AreaGeometry.planeOf(BlockFace.WEST));
        assertEquals(AreaGeometry.Plane.HORIZONTAL, AreaGeometry.planeOf(null));
        List<int[]> wall = AreaGeometry.offsets(BlockFace.EAST, 1);
        // Facing east at radius 1 gives 3 by 3 = 9 offsets, all with an x offset of 0, so the slab
        // lies in the y-z plane.
        assertEquals(9, wall.size());
        assertTrue(wall.stream().allMatch(offset -> offset[0] == 0));
        // A negative radius leaves only the origin offset.
        assertEquals(1, AreaGeometry.offsets(BlockFace.UP, -4).size());

        assertEquals(0, Durability.extraDamage(0, 3));
        // The expected values fit (n - 1) / d with integer division: (6 - 1) / 3 = 1 and (7 - 1) /
        // 3 = 2. With the divisor 0 raised to 1, it gives 7 - 1 = 6.
        assertEquals(1, Durability.extraDamage(6, 3));
        assertEquals(2, Durability.extraDamage(7, 3));
        assertEquals(6, Durability.extraDamage(7, 0), "a divisor below one counts as one");
    }

    /**
     * Returns the material of every dropped item entity in the world.
     */
    private static List<Material> drops(World world) {
        return world.getEntities().stream().filter(Item.class::isInstance)
                .map(entity -> ((Item) entity).getItemStack().getType()).toList();
    }
}
