/*
 * Covers mob stacking. Cows spawned at one spot are merged by a periodic scan once they have stood
 * still long enough, with time advanced by server.tick. The surviving mob carries a count and a
 * "Type xN" name. Further tests lock a stack with the nametag, catch and release locked stacks
 * with the mob cage, and split one mob off with the separator. Counts are read through
 * StackService and cage contents through the cage_payload persistent-data key. Settings loading,
 * the stackablemobs command, StackMath and CagePayload are also checked directly.
 */
package com.rallador;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallador.modules.items.ItemKind;
import com.rallador.modules.stacking.CagePayload;
import com.rallador.modules.stacking.StackMath;
import com.rallador.modules.stacking.StackService;
import com.rallador.modules.stacking.StackingSettings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class StackingTest {

    @TempDir
    Path folder;

    @Test
    void mobsThatStayPutMergeIntoOneNamedStack() {
        StandInServer server = Host.boot(folder);
        Player player = server.join("Farmer");
        List<LivingEntity> cows = spawn(server, EntityType.COW, 3, 20.5);
        StackService stacks = stacks(server);
        // Freshly spawned mobs already carry a count of 1, before any scan runs.
        assertTrue(cows.stream().allMatch(cow -> stacks.keys().hasCount(cow) && stacks.count(cow) == 1));

        // Nothing merges after 59 ticks but everything does after 60, which pins down when merging
        // starts under the default settings.
        server.tick(59);
        assertEquals(3, living(server, EntityType.COW).size());
        server.tick(1);
        // A merge keeps one entity and removes the rest, so one cow remains with a count of 3.
        LivingEntity stack = living(server, EntityType.COW).getFirst();
        assertEquals(1, living(server, EntityType.COW).size());
        assertEquals(3, stacks.count(stack));
        assertEquals("Cow x3", plain(stack.customName()));
        assertFalse(stack.isCustomNameVisible(), "no player within name-visible-distance");

        // The player stands about 3.5 blocks from the stack, and 20 ticks later the name becomes
        // visible.
        player.teleport(new Location(server.world("world"), 24, 64, 20));
        server.tick(20);
        assertTrue(stack.isCustomNameVisible());
    }

    @Test
    void aClusterAboveTheMaximumStaysSeveralEntities() {
        StandInServer server = Host.boot(folder);
        // 26 cows at one spot under the default maximum of 24 end up as stacks of 24 and 2.
        spawn(server, EntityType.COW, 26, 20.5);
        server.tick(60);
        // Sorting the counts in descending order makes the check independent of entity order.
        assertEquals(List.of(24, 2), living(server, EntityType.COW).stream().map(stacks(server)::count).sorted((a, b) -> b - a).toList());
    }

    @Test
    void aMobThatMovesStartsItsStationaryTimeAgain() {
        StandInServer server = Host.boot(folder);
        List<LivingEntity> cows = spawn(server, EntityType.COW, 2, 20.5);
        server.tick(40);
        // At tick 40 one cow moves a block along x. Forty ticks later the pair is still apart,
        // because the moved cow's stationary time started again.
        cows.getFirst().teleport(new Location(server.world("world"), 21.5, 64, 20.5));
        server.tick(40);
        assertEquals(2, living(server, EntityType.COW).size());
        server.tick(40);
        // Eighty ticks after the move, the pair has merged.
        assertEquals(1, living(server, EntityType.COW).size());
    }

    @Test
    void theNametagLocksAStackOnce() {
        StandInServer server = Host.boot(folder);
        LivingEntity stack = stackOf(server, 3);
        Player player = server.join("Farmer");
        Host.hold(server, player, "stack_nametag");

        // The entity click event is cancelled, the stack is locked, and a star is added to its
        // name.
        assertTrue(server.clickEntity(player, stack).isCancelled());
        assertTrue(stacks(server).isLocked(stack));
        assertEquals("Cow x3 ★", plain(stack.customName()));
        // The nametag is used up and the main hand is left empty.
        assertEquals(Material.AIR, player.getInventory().getItemInMainHand().getType());
        assertEquals("[RallaDor] Locked the Cow stack of 3.", Host.last(player));

        ItemStack second = Host.hold(server, player, "stack_nametag");
        server.clickEntity(player, stack);
        assertEquals("[RallaDor] This Cow stack is already locked.", Host.last(player));
        // A second nametag on an already locked stack is refused and is not used up.
        assertEquals(1, second.getAmount());
    }

    @Test
    void theCageCatchesALockedStackAndReleasesItOnABlock() {
        StandInServer server = Host.boot(folder);
        World world = server.world("world");
        LivingEntity stack = stackOf(server, 3);
        // The stack is locked through the service directly, without using the nametag.
        stacks(server).lock(stack);
        Player player = server.join("Farmer");
        Host.hold(server, player, "mob_cage");

        server.clickEntity(player, stack);
        ItemStack cage = player.getInventory().getItemInMainHand();
        // The payload encodes type, count and locked flag. The name shows the count against the
        // maximum of 24, and the caught mob is removed from the world.
        assertEquals("COW:3:1", payload(server, cage));
        assertEquals("Mob Cage (Cow 3/24)", Host.name(cage));
        assertEquals("Holds a locked stack of 3 Cow.", plain(cage.getItemMeta().lore().getFirst()));
        assertFalse(stack.isValid());

        world.getBlockAt(30, 63, 30).setType(Material.STONE);
        player.setSneaking(true);
        // While the player sneaks, a right click on top of the stone at y 63 releases the stack on
        // the block above it at y 64, still counted and locked.
        server.click(player, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(30, 63, 30), BlockFace.UP);
        LivingEntity released = living(server, EntityType.COW).getFirst();
        assertEquals(List.of(30, 64, 30), List.of(released.getLocation().getBlockX(), released.getLocation().getBlockY(), released.getLocation().getBlockZ()));
        assertEquals(3, stacks(server).count(released));
        assertTrue(stacks(server).isLocked(released));
        // The cage in hand is left without a payload after the release.
        assertNull(payload(server, player.getInventory().getItemInMainHand()));
        assertEquals("[RallaDor] Released 3 Cow.", Host.last(player));

        LivingEntity unlocked = stackOf(server, 2);
        server.clickEntity(player, unlocked);
        // An unlocked stack cannot be caged and stays in the world.
        assertEquals("[RallaDor] Lock this stack with a stack nametag before you cage it.", Host.last(player));
        assertTrue(unlocked.isValid());

        // From two filled cages in one stack, one is released and emptied and the other stays filled.
        stacks(server).lock(unlocked);
        // The stack of 2 is locked and caught into the emptied cage. Setting the amount to 2 then
        // makes two identical filled cages in one slot.
        server.clickEntity(player, unlocked);
        player.getInventory().getItemInMainHand().setAmount(2);
        server.click(player, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(30, 63, 30), BlockFace.UP);
        // The release adds a stack of 2 next to the earlier stack of 3.
        assertEquals(List.of(2, 3), living(server, EntityType.COW).stream().map(stacks(server)::count).sorted().toList());
        assertEquals(1, player.getInventory().getItemInMainHand().getAmount());
        assertEquals("COW:2:1", payload(server, player.getInventory().getItemInMainHand()));
        // The hand keeps one filled cage, and the emptied cage is moved to slot 1.
        ItemStack emptied = player.getInventory().getItem(1);
        assertTrue(Host.registry(server).isKind(emptied, ItemKind.MOB_CAGE));
        assertNull(payload(server, emptied));

        // Topping up one of two filled cages leaves the other one as it was.
        player.getInventory().getItemInMainHand().setAmount(2);
        // A lone cow from stackOf(server, 1) is added to one of the two cages. That cage becomes
        // COW:3:1 in slot 2, and the hand keeps one COW:2:1.
        server.clickEntity(player, stackOf(server, 1));
        assertEquals(1, player.getInventory().getItemInMainHand().getAmount());
        assertEquals("COW:2:1", payload(server, player.getInventory().getItemInMainHand()));
        assertEquals("COW:3:1", payload(server, player.getInventory().getItem(2)));
    }

    @Test
    void theSeparatorSplitsOneMobOff() {
        StandInServer server = Host.boot(folder);
        LivingEntity stack = stackOf(server, 3);
        Player player = server.join("Farmer");
        ItemStack separator = Host.hold(server, player, "stack_separator");

        // Splitting leaves 2 in the original stack and a new cow with a count of 1. The separator
        // takes 1 point of damage.
        server.clickEntity(player, stack);
        assertEquals(2, stacks(server).count(stack));
        assertEquals(List.of(1, 2), living(server, EntityType.COW).stream().map(stacks(server)::count).sorted().toList());
        assertEquals(1, ((Damageable) separator.getItemMeta()).getDamage());
        assertEquals("[RallaDor] Split one Cow off; 2 left in the stack.", Host.last(player));

        LivingEntity single = living(server, EntityType.COW).stream().filter(cow -> cow != stack).findFirst().orElseThrow();
        // The split-off cow has a count of 1, so the separator refuses it.
        server.clickEntity(player, single);
        assertEquals("[RallaDor] This mob is not stacked.", Host.last(player));
    }

    @Test
    void fullStacksAlreadySplitUseNoMergeBudget() {
        // The settings are one merge per scan, a maximum stack of 2, and cows only. Four cows are
        // spawned at x 20.5 and later two more at x 40.5.
        StandInServer server = Host.boot(folder, "stacking.yml", """
                stacking:
                  scan: {max-merges-per-scan: 1}
                  merge: {max-stack-size: 2}
                  allowed-types: [cow]
                """);
        spawn(server, EntityType.COW, 4, 20.5);
        server.tick(60);
        spawn(server, EntityType.COW, 2, 40.5);
        server.tick(60);
        // If the two full stacks at x 20.5 used up the single merge each scan, the new pair at x
        // 40.5 would never merge. The result 2, 2, 2 shows that they do not.
        assertEquals(List.of(2, 2, 2), living(server, EntityType.COW).stream().map(stacks(server)::count).toList());
    }

    @Test
    void stackableMobsListsTheAllowedTypesInPages() {
        // Fourteen allowed types, enough to fill more than one page.
        StandInServer server = Host.boot(folder, "stacking.yml", """
                stacking:
                  allowed-types: [cow, pig, sheep, chicken, wolf, zombie, skeleton, creeper, spider, horse, goat, rabbit, witch, slime]
                """);
        Player player = server.join("Farmer");
        server.dispatch(player, "stackablemobs");
        server.dispatch(player, "stackablemobs 2");
        server.dispatch(player, "stackablemobs 7");
        server.dispatch(player, "stackablemobs abc");
        // A page holds 12 names, sorted by display name. Page 7 is clamped to the last page, so
        // lastPage is expected twice, and "abc" is rejected.
        String lastPage = "[RallaDor] Stackable mobs: 14, max stack 24 (page 2/2)\n[RallaDor] Wolf, Zombie\n"
                + "[RallaDor] Page 2/2. Next: /stackablemobs 2";
        assertEquals(String.join("\n",
                "[RallaDor] Stackable mobs: 14, max stack 24 (page 1/2)",
                "[RallaDor] Chicken, Cow, Creeper, Goat, Horse, Pig, Rabbit, Sheep, Skeleton, Slime, Spider, Witch",
                "[RallaDor] Page 1/2. Next: /stackablemobs 2",
                lastPage, lastPage,
                "[RallaDor] 'abc' is not a whole number."), String.join("\n", player.messages()));
        // Completion offers the page numbers 1 to 2.
        assertEquals(List.of("1", "2"), server.complete(player, "stackablemobs "));
    }

    @Test
    void namedTamedBabyAndDeniedWorldMobsDoNotMerge() {
        StandInServer server = Host.boot(folder, "stacking.yml", """
                stacking:
                  denied-worlds: [world_nether]
                  allowed-types: [cow, pig, wolf]
                """);
        Player owner = server.join("Owner");
        List<LivingEntity> named = spawn(server, EntityType.COW, 2, 20.5);
        // Each pair has one mob that is named, a baby or tamed, and one plain mob.
        named.getFirst().customName(Component.text("Bessie"));
        List<LivingEntity> ages = spawn(server, EntityType.PIG, 2, 40.5);
        ((Ageable) ages.getFirst()).setBaby();
        List<LivingEntity> wolves = spawn(server, EntityType.WOLF, 2, 60.5);
        ((Wolf) wolves.getFirst()).setOwner(owner);
        World nether = server.world("world_nether");
        nether.spawnEntity(new Location(nether, 0.5, 64, 0.5), EntityType.COW);
        nether.spawnEntity(new Location(nether, 0.5, 64, 0.5), EntityType.COW);

        // After 200 ticks, well past the merge delay, all six mobs remain, the two cows in the
        // denied world stay apart, and the custom name is kept.
        server.tick(200);
        assertEquals(6, living(server, EntityType.COW).size() + living(server, EntityType.PIG).size() + living(server, EntityType.WOLF).size());
        assertEquals(2, nether.getLivingEntities().size());
        assertEquals("Bessie", plain(named.getFirst().customName()));
    }

    @Test
    void settingsAreClampedAndUnknownTypesSkipped() {
        StandInServer server = Host.boot(folder, "stacking.yml", """
                stacking:
                  scan: {interval-ticks: 5, stationary-ticks: -10, max-merges-per-scan: 0}
                  merge: {radius: 30, max-stack-size: 0}
                  allowed-types: [cow, unicorn, item, iron golem]
                """);
        StackingSettings settings = stacks(server).settings();
        // Out-of-range values are raised or capped. The interval 5 becomes 20, the stationary time
        // -10 becomes 0, and the merges 0 and the maximum 0 each become 1.
        assertEquals(List.of(20, 0, 1, 1), List.of(settings.scanIntervalTicks(), settings.stationaryTicks(),
                settings.maxMergesPerScan(), settings.maxStackSize()));
        // The radius 30 is capped at 16. The vertical tolerance comes out as 8.0 although the file
        // sets none.
        assertEquals(16.0, settings.mergeRadius());
        assertEquals(8.0, settings.verticalTolerance());
        // Only cow survives. "unicorn" is unknown, "item" is not living, and "iron golem" with a
        // space is not recognised.
        assertEquals(Set.of(EntityType.COW), settings.allowedTypes());
        assertTrue(server.log().contains("[WARNING] [RallaDor] Unknown or non-living entity type 'unicorn' in stacking.yml; skipping it."));
        assertTrue(server.log().contains("[WARNING] [RallaDor] Unknown or non-living entity type 'item' in stacking.yml; skipping it."));
        assertTrue(server.log().contains("[WARNING] [RallaDor] Unknown or non-living entity type 'iron golem' in stacking.yml; skipping it."));
    }

    @Test
    void stackMathSplitsCapsAndNames() {
        // 150 with a cap of 64 needs 3 keepers, which get 64 + 64 + 22 = 150.
        assertArrayEquals(new int[]{64, 64, 22}, StackMath.distribute(150, 64, StackMath.keeperCount(150, 64)));
        // With 3 keepers and only 10 mobs, every keeper still gets at least 1.
        assertArrayEquals(new int[]{10, 1, 1}, StackMath.distribute(10, 64, 3));
        // Even a count of 0 gives one keeper.
        assertEquals(1, StackMath.keeperCount(0, 64));
        // After 60 there is room for 4 under the cap of 64, fewer than the 10 offered. At 70 there
        // is no room, so 0 are captured.
        assertEquals(4, StackMath.captureAmount(60, 10, 64));
        assertEquals(0, StackMath.captureAmount(70, 10, 64));
        // 10 - 4 = 6 remain behind.
        assertEquals(6, StackMath.remainderAfterCapture(10, 4));
        // A maximum of 0 is lifted to 1 before clamping, so 100 becomes 1.
        assertEquals(1, StackMath.clamp(100, 0));
        assertEquals(1, StackMath.normalizeCount(-3));
        // A count of 1 shows its name only when the second flag is set.
        assertFalse(StackMath.shouldShowName(1, false));
        assertTrue(StackMath.shouldShowName(1, true));
        // A blank first argument yields the colour-coded default pattern, and a count of 0 is
        // shown as 1.
        assertEquals("&eZombie x1", StackMath.displayName(" ", "Zombie", 0, true, null));
    }

    @Test
    void cagePayloadsRoundTripAndRejectMalformedText() {
        CagePayload payload = new CagePayload("iron-golem", 0, true);
        // The constructor normalises: "iron-golem" becomes IRON_GOLEM, a count of 0 becomes 1, and
        // true is encoded as 1.
        assertEquals("IRON_GOLEM:1:1", payload.encode());
        assertEquals(payload, CagePayload.decode(payload.encode()));
        // decode trims, ignores case and accepts TRUE as the locked flag.
        assertEquals(new CagePayload("ZOMBIE", 12, true), CagePayload.decode(" zombie:12:TRUE "));
        // With the lock field missing, the payload decodes as unlocked.
        assertFalse(CagePayload.decode("COW:3").locked());
        // A missing count, a non-numeric count, a zero count or an empty type each decode to null.
        assertNull(CagePayload.decode("COW"));
        assertNull(CagePayload.decode("COW:x:1"));
        assertNull(CagePayload.decode("COW:0:1"));
        assertNull(CagePayload.decode(":3:1"));
        // plus adds to the count and floors at 1: 1 + 6 = 7, and 1 - 5 becomes 1.
        assertEquals(7, payload.plus(6).count());
        assertEquals(1, payload.plus(-5).count());
        // The type's words are title-cased, with the underscore turned into a space.
        assertEquals("Iron Golem", payload.friendlyName());
    }

    private static StackService stacks(StandInServer server) {
        return Host.plugin(server).services().get(StackService.class).orElseThrow();
    }

    private static List<LivingEntity> spawn(StandInServer server, EntityType type, int amount, double x) {
        World world = server.world("world");
        List<LivingEntity> spawned = new ArrayList<>();
        for (int i = 0; i < amount; i++) {
            // Every mob spawns at the same point (x, 64, 20.5), so a batch sits within merge range
            // from the start.
            spawned.add((LivingEntity) world.spawnEntity(new Location(world, x, 64, 20.5), type));
        }
        return spawned;
    }

    /** A merged cow stack of the given size, made by the scan itself. */
    private static LivingEntity stackOf(StandInServer server, int size) {
        List<LivingEntity> cows = spawn(server, EntityType.COW, size, 20.5);
        // A 60-tick scan merges the batch, and the mob still valid afterwards is the one holding
        // the stack.
        server.tick(60);
        return cows.stream().filter(LivingEntity::isValid).findFirst().orElseThrow();
    }

    private static List<LivingEntity> living(StandInServer server, EntityType type) {
        // Only the overworld is searched, so mobs in world_nether are never counted here.
        return server.world("world").getLivingEntities().stream().filter(mob -> mob.getType() == type).toList();
    }

    private static String payload(StandInServer server, ItemStack cage) {
        // Returns the raw cage payload string, or null when the cage holds none.
        return cage.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(server.plugin(), "cage_payload"), PersistentDataType.STRING);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
