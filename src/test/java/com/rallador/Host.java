/*
 * Helpers shared by the test classes. boot writes config files into the temporary folder before
 * StandInServer.boot reads them, so a test controls what the plug-in loads at start-up. The other
 * methods reach the running plug-in through its service registry to get the ItemRegistry, put
 * catalogue items in a player's hand, and read names and messages as plain text.
 */
package com.rallador;

import com.rallador.modules.items.ItemRegistry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

/** Test helpers around the stand-in host booting the real plug-in. */
final class Host {

    private Host() {
    }

    /** Boots on {@code folder}, after writing each (file, text) pair into it. */
    static StandInServer boot(Path folder, String... files) {
        try {
            // files holds alternating path and content entries, so i steps by two and callers must
            // pass an even count.
            for (int i = 0; i < files.length; i += 2) {
                Path file = folder.resolve(files[i]);
                // Creating parent directories lets a pair name a nested path. For a bare file
                // name, the parent is the folder itself.
                Files.createDirectories(file.getParent());
                Files.writeString(file, files[i + 1]);
            }
        } catch (IOException e) {
            // The exception is rethrown unchecked so test methods need no throws clause.
            throw new UncheckedIOException(e);
        }
        return StandInServer.boot(folder);
    }

    static RallaDorPlugin plugin(StandInServer server) {
        return (RallaDorPlugin) server.plugin();
    }

    static ItemRegistry registry(StandInServer server) {
        // orElseThrow makes the test fail at once if no ItemRegistry service is registered.
        return plugin(server).services().get(ItemRegistry.class).orElseThrow();
    }

    /** A catalogue item put into the player's main hand. */
    static ItemStack hold(StandInServer server, Player player, String id) {
        ItemStack item = registry(server).create(id, player);
        player.getInventory().setItemInMainHand(item);
        return item;
    }

    static String name(ItemStack item) {
        // The plain-text serializer drops styling, so assertions compare bare text.
        return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    static String last(Player player) {
        return player.messages().getLast();
    }
}
