/*
 * Runs /customitem by lower-casing the first argument and sending it to the list, give, selection
 * or clear branch. No argument, or an unknown one, shows the usage message. Catalogue lookups and
 * item creation go through ItemRegistry, and wand selections are read and cleared through
 * SelectionService. Failures are thrown as CommandException for AbstractCommand to report. Tab
 * completion applies the same two permissions and, after give, offers item ids and then online
 * player names.
 */
package com.rallador.modules.items;

import com.rallador.RallaDorCommand;
import com.rallador.RallaDorPlugin;
import com.rallador.command.AbstractCommand;
import com.rallador.command.CommandException;
import com.rallador.modules.items.selector.Selection;
import com.rallador.modules.items.selector.SelectionService;
import com.rallador.util.Items;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /customitem list | give <id> [player] | selection | clear}: hands out catalogue items and
 * shows or clears the sender's wand selection.
 */
public final class CustomItemCommand extends AbstractCommand {

    public static final String PERMISSION = "rallador.customitem";
    private static final List<String> SUBCOMMANDS = List.of("list", "give", "selection", "clear");

    private final ItemRegistry registry;
    private final SelectionService selections;

    public CustomItemCommand(RallaDorPlugin plugin, ItemRegistry registry, SelectionService selections) {
        super(plugin);
        this.registry = registry;
        this.selections = selections;
    }

    @Override
    protected void run(CommandSender sender, String label, String[] args) throws CommandException {
        // Either the command's own permission or the admin permission is enough.
        requireAnyPermission(sender, PERMISSION, RallaDorCommand.PERMISSION);
        // Locale.ROOT makes "LIST" match "list" whatever the server locale. With no arguments the
        // empty string falls through to the usage message.
        String subcommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "list" -> list(sender);
            case "give" -> give(sender, args);
            case "selection" -> selection(sender);
            case "clear" -> {
                // player(sender) throws error.player-only for the console before anything is
                // cleared, so only a player ever sees the cleared message.
                selections.clear(player(sender));
                plugin.messages().send(sender, "items.selection-cleared");
            }
            default -> plugin.messages().send(sender, "items.usage");
        }
    }

    private void list(CommandSender sender) {
        List<ItemDefinition> definitions = registry.activeDefinitions();
        // The count in the header is the size of the same list that is printed below it.
        plugin.messages().send(sender, "items.list-header", Map.of("count", String.valueOf(definitions.size())));
        for (ItemDefinition definition : definitions) {
            plugin.messages().send(sender, "items.list-entry", Map.of(
                    "id", definition.id(),
                    "name", nameFor(sender, definition)));
        }
    }

    private void give(CommandSender sender, String[] args) throws CommandException {
        // A bare "/customitem give" shows the usage text rather than an error.
        if (args.length < 2) {
            plugin.messages().send(sender, "items.usage");
            return;
        }
        ItemDefinition definition = registry.definition(args[1]);
        if (definition == null) {
            // The error echoes the id exactly as typed, not in its looked-up form.
            throw new CommandException("error.unknown-item", Map.of("id", args[1]));
        }
        Player receiver;
        // A third argument must be the exact name of an online player. Without one, the sender
        // receives the item if it is a player, and the console gets error.player-required.
        if (args.length > 2) {
            receiver = plugin.getServer().getPlayerExact(args[2]);
            if (receiver == null) {
                throw new CommandException("error.unknown-player", Map.of("player", args[2]));
            }
        } else if (sender instanceof Player player) {
            receiver = player;
        } else {
            throw new CommandException("error.player-required");
        }
        // Built in the receiver's language, so the name and lore read right for whoever holds it.
        Items.give(receiver, registry.create(definition, plugin.messages().languageOf(receiver)));
        // The item name in this confirmation is in the sender's language, while the item itself
        // was built in the receiver's, so the two can differ.
        plugin.messages().send(sender, "items.given", Map.of(
                "item", nameFor(sender, definition),
                "player", receiver.getName()));
    }

    private void selection(CommandSender sender) throws CommandException {
        Selection selection = selections.get(player(sender));
        if (selection.isEmpty()) {
            plugin.messages().send(sender, "items.selection-none");
            return;
        }
        plugin.messages().send(sender, "items.selection-info", Map.of(
                "world", selection.world(),
                "pos1", selection.pos1() == null ? "-" : selection.pos1().toString(),
                "pos2", selection.pos2() == null ? "-" : selection.pos2().toString()));
        // Width, height, length and volume exist only once both corners are set.
        if (selection.isComplete()) {
            plugin.messages().send(sender, "items.selection-size", Map.of(
                    "width", String.valueOf(selection.width()),
                    "height", String.valueOf(selection.height()),
                    "length", String.valueOf(selection.length()),
                    "volume", String.valueOf(selection.volume())));
        }
    }

    private String nameFor(CommandSender sender, ItemDefinition definition) {
        // Uses the sender's language and passes the default language as the fallback for a name
        // with no text in that language.
        return definition.name().get(plugin.messages().languageOf(sender), plugin.messages().defaultLanguage());
    }

    private Player player(CommandSender sender) throws CommandException {
        if (sender instanceof Player player) {
            return player;
        }
        throw new CommandException("error.player-only");
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        // These are the same two permissions run accepts, so a sender who cannot run the command
        // gets no suggestions.
        if (!sender.hasPermission(PERMISSION) && !sender.hasPermission(RallaDorCommand.PERMISSION)) {
            return List.of();
        }
        if (args.length == 1) {
            return SUBCOMMANDS;
        }
        if (!args[0].equalsIgnoreCase("give")) {
            return List.of();
        }
        // The args array includes the word being typed. For example, "/customitem give " gives
        // ["give", ""] with length 2, which offers item ids. "/customitem give tree_axe " has
        // length 3, which offers online player names.
        return switch (args.length) {
            case 2 -> registry.activeIds();
            case 3 -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
            default -> List.of();
        };
    }
}
