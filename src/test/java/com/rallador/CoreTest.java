/*
 * Tests of the plugin core, each on a server that Host boots into its own temporary folder. They
 * cover the files written at startup, the module list, /rallador status and its permission,
 * reloading a language file, how each sender's language is chosen, how message texts fall back,
 * world filters, and ModuleManager's handling of failures and order. Most tests act as a player or
 * the console would, dispatching commands and checking the last message received. Some build
 * LanguageService, WorldFilter or ModuleManager directly. Extra boot arguments pair a file path
 * with its content and are used to switch modules off or add languages.
 */
package com.rallador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallador.config.LanguageService;
import com.rallador.config.Messages;
import com.rallador.module.Module;
import com.rallador.module.ModuleManager;
import com.rallador.modules.items.ItemKind;
import com.rallador.modules.items.ItemRegistry;
import com.rallador.util.WorldFilter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class CoreTest {

    /**
     * JUnit creates a fresh empty folder for each test, so files written at boot never carry over
     * between tests.
     */
    @TempDir
    Path folder;

    @Test
    void startWritesTheDefaultFilesAndShutdownDisablesTheModules() {
        StandInServer server = Host.boot(folder);
        for (String file : List.of("config.yml", "lang/messages_en.yml", "lang/messages_nl.yml", "items.yml", "stacking.yml")) {
            assertTrue(Files.exists(folder.resolve(file)), file);
        }
        // Modules are listed in registration order, items before stacking.
        assertTrue(server.log().contains("[INFO] [RallaDor] RallaDor enabled with modules: items, stacking"));
        server.shutdown();
        // Shutdown disables the modules, leaving none active.
        assertEquals(List.of(), Host.plugin(server).modules().activeIds());
    }

    @Test
    void statusShowsVersionModulesItemsStackingAndLanguages() {
        StandInServer server = Host.boot(folder);
        server.dispatch(server.console(), "rallador status");
        // The console reads in the default language, English. The counts come from the default
        // files: all six items active and eight mob types.
        assertEquals(List.of(
                "[RallaDor] RallaDor v1.0.0",
                "[RallaDor] Module items: on",
                "[RallaDor] Module stacking: on",
                "[RallaDor] Items: 6 of 6",
                "[RallaDor] Stacking: 8 mob types, max stack 24, scan every 20 ticks",
                "[RallaDor] Languages: en, nl"), server.console().messages());
    }

    @Test
    void ralladorNeedsAdminAndCompletesOnlyForAdmins() {
        StandInServer server = Host.boot(folder);
        Player player = server.join("Alex");
        server.dispatch(player, "rallador status");
        assertEquals("[RallaDor] You don't have permission to do that.", Host.last(player));
        // Without the admin permission, completion is empty as well as the command being refused.
        assertEquals(List.of(), server.complete(player, "rallador "));

        player.setOp(true);
        // After setOp the player has the admin permission, and no subcommand gives the usage text
        // rather than an error.
        server.dispatch(player, "rallador");
        assertEquals("[RallaDor] Usage: /rallador <status|reload>", Host.last(player));
        assertEquals(List.of("status", "reload"), server.complete(player, "rallador "));
    }

    @Test
    void reloadPicksUpAnEditedLanguageFile() throws Exception {
        StandInServer server = Host.boot(folder);
        Path english = folder.resolve("lang/messages_en.yml");
        // The file is changed after boot, so only the reload can make the new text appear.
        Files.writeString(english, Files.readString(english).replace("RallaDor reloaded.", "Fresh files."));
        server.dispatch(server.console(), "rallador reload");
        assertEquals("[RallaDor] Fresh files.", server.console().messages().getLast());
    }

    @Test
    void playersGetTheirLanguageAndTheConsoleTheDefault() {
        StandInServer server = Host.boot(folder);
        Player pinned = server.join("Pinned");
        pinned.setPermission("rallador.lang.nl", true);
        Player dutchClient = server.join("Client");
        dutchClient.setLocale(Locale.of("nl", "NL"));
        Player op = server.join("Op");
        op.setOp(true);
        op.setLocale(Locale.of("nl", "NL"));

        for (var sender : List.of(pinned, dutchClient, op, server.console())) {
            // The non-numeric argument makes each sender get the not-a-number error, which shows
            // the language each one resolves to.
            server.dispatch(sender, "stackablemobs abc");
        }
        assertEquals("[RallaDor] 'abc' is geen heel getal.", Host.last(pinned));
        assertEquals("[RallaDor] 'abc' is geen heel getal.", Host.last(dutchClient));
        // The op has every permission but still gets Dutch from the client locale, so being op
        // does not pin English.
        assertEquals("[RallaDor] 'abc' is geen heel getal.", Host.last(op), "being op pins no language");
        assertEquals("[RallaDor] 'abc' is not a whole number.", server.console().messages().getLast());
    }

    @Test
    void stackingSwitchedOffLeavesOnlyTheItemModule() {
        StandInServer server = Host.boot(folder, "config.yml", "modules:\n  stacking: false\n");
        server.dispatch(server.console(), "rallador status");
        List<String> status = server.console().messages();
        assertTrue(status.contains("[RallaDor] Module stacking: off"));
        // With stacking off, three of the six items no longer count as active.
        assertTrue(status.contains("[RallaDor] Items: 3 of 6"));
        assertFalse(status.stream().anyMatch(line -> line.contains("Stacking:")));

        // A stamped nametag from before the switch is no longer recognised.
        ItemRegistry registry = Host.registry(server);
        ItemStack nametag = new ItemStack(Material.NAME_TAG);
        ItemMeta meta = nametag.getItemMeta();
        // Stamps the id key by hand on a plain name tag, which the registry then does not
        // recognise as a stack nametag.
        meta.getPersistentDataContainer().set(registry.idKey(), PersistentDataType.STRING, "stack_nametag");
        nametag.setItemMeta(meta);
        assertFalse(registry.isKind(nametag, ItemKind.STACK_NAMETAG));
    }

    @Test
    void stackingWithoutItemsStaysOffWithAWarning() {
        StandInServer server = Host.boot(folder, "config.yml", "modules:\n  items: false\n");
        // Stacking needs the items module, so turning items off leaves no module active.
        assertEquals(List.of(), Host.plugin(server).modules().activeIds());
        assertTrue(server.log().contains("[WARNING] [RallaDor] Module 'stacking' is not enabled: "
                + "the 'items' module is disabled, so the stack items cannot be registered."));
        assertTrue(server.log().contains("[INFO] [RallaDor] RallaDor enabled with modules: none"));
    }

    @Test
    void languageOrderIsPermissionThenClientLocaleThenDefault() {
        StandInServer server = Host.boot(folder);
        Player player = server.join("Both");
        player.setPermission("rallador.lang.nl", true);
        player.setPermission("rallador.lang.en", true);
        player.setLocale(Locale.of("nl"));
        LanguageService languages = new LanguageService();

        // The arguments are the language list, the default language, and whether client locales
        // are used. With both permissions held, the language listed first wins.
        languages.load(List.of("en", "nl"), "nl", false);
        assertEquals("en", languages.codeFor(player), "the first listed permission wins");

        player.setPermission("rallador.lang.en", false);
        player.setPermission("rallador.lang.nl", false);
        // With no permission and client locales off, the player's Dutch locale is ignored and the
        // default nl applies.
        assertEquals("nl", languages.codeFor(player), "the default, with client locales off");
        languages.load(List.of("en", "nl"), "en", true);
        assertEquals("nl", languages.codeFor(player));
        player.setLocale(Locale.of("fr"));
        assertEquals("en", languages.codeFor(player), "an unsupported locale falls back to the default");
        // An empty list and a blank default both fall back to English alone.
        languages.load(List.of(), " ", true);
        assertEquals(List.of("en"), languages.languages());
        assertEquals("en", languages.defaultLanguage());
    }

    @Test
    void messagesFallFromLiveToBundledToDefaultLanguageToMissing() {
        // de is added to the languages. The live de file has only core.usage, and the live nl file
        // has only core.reloaded.
        StandInServer server = Host.boot(folder, "config.yml", "languages: [en, nl, de]\n",
                "lang/messages_de.yml", "core:\n  usage: Benutzung\n",
                "lang/messages_nl.yml", "core:\n  reloaded: Opnieuw geladen\n");
        Messages messages = Host.plugin(server).messages();
        Player german = server.join("German");
        german.setLocale(Locale.GERMAN);
        Player dutch = server.join("Dutch");
        dutch.setPermission("rallador.lang.nl", true);

        // The expected lookup order is the live file in the player's language, then the bundled
        // file in that language, then the default language, and finally "missing:" plus the key.
        assertEquals("Benutzung", messages.text(german, "core.usage"));
        assertEquals("&aRallaDor reloaded.", messages.text(german, "core.reloaded"), "no bundled de: the default language");
        assertEquals("Opnieuw geladen", messages.text(dutch, "core.reloaded"), "the live file beats the bundled one");
        assertEquals("&7Gebruik: &f/rallador <status|reload>", messages.text(dutch, "core.usage"), "then the bundled file");
        assertEquals("missing:core.nothing", messages.text(dutch, "core.nothing"));
    }

    @Test
    void worldFiltersDenyBeforeAllowAndNarrowWhenCombined() {
        // Names are trimmed and compared without regard to case, so " nether " matches and "WORLD"
        // is allowed. A null world name is never allowed.
        WorldFilter global = WorldFilter.of(List.of("World", " nether "), List.of());
        assertTrue(global.allows("WORLD"));
        assertFalse(global.allows("end"));
        assertFalse(global.allows(null));
        // Combining keeps only worlds both filters allow, and a deny in either filter wins. So
        // "world" is refused and "end", missing from the global list, is refused too.
        WorldFilter both = global.and(WorldFilter.of(List.of("nether", "end"), List.of("world")));
        assertTrue(both.allows("nether"));
        assertFalse(both.allows("world"));
        assertFalse(both.allows("end"));
        assertFalse(global.and(WorldFilter.of(List.of("end"), List.of())).allows("end"), "no world in common allows none");
        // A null allow list and a deny list holding only a blank name together allow every world.
        assertTrue(WorldFilter.of(null, List.of(" ")).allowsEverything());
    }

    @Test
    void aFailingModuleStaysOffWhileTheOthersRunAndDisableGoesInReverse() {
        // Switching spare off in config makes enableAll skip it without calling enable.
        StandInServer server = Host.boot(folder, "config.yml", "modules:\n  spare: false\n");
        List<String> calls = new ArrayList<>();
        ModuleManager manager = new ModuleManager(Host.plugin(server));
        for (String id : List.of("first", "broken", "spare", "last")) {
            manager.register(module(id, calls));
        }
        // broken throws an IllegalStateException, which is caught as a RuntimeException and logged
        // as SEVERE. It stays off, while last is still enabled after it.
        manager.enableAll();
        manager.reloadAll();
        assertEquals(List.of("first", "last"), manager.activeIds());
        assertFalse(manager.isActive("broken"));
        assertEquals(List.of("first", "broken", "spare", "last"), manager.registeredIds());
        manager.disableAll();
        // Only active modules are reloaded, and they are disabled in reverse enable order. broken
        // and spare are never disabled.
        assertEquals(List.of("enable first", "enable broken", "enable last", "reload first", "reload last",
                "disable last", "disable first"), calls);
        assertTrue(server.log().contains("[SEVERE] [RallaDor] Module 'broken' failed to enable."));
    }

    /**
     * The fake module records each lifecycle call in calls, and only the one with the id "broken"
     * throws during enable.
     */
    private static Module module(String id, List<String> calls) {
        return new Module() {
            @Override
            public String id() {
                return id;
            }

            @Override
            public void enable(RallaDorPlugin plugin) {
                calls.add("enable " + id);
                if (id.equals("broken")) {
                    throw new IllegalStateException("boom");
                }
            }

            @Override
            public void reload() {
                calls.add("reload " + id);
            }

            @Override
            public void disable() {
                calls.add("disable " + id);
            }
        };
    }
}
