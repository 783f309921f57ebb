/*
 * Handles the admin command by dispatching on the first argument, ignoring case, to a status
 * report or a full reload, and answers anything else with the usage message. The status report
 * sends one on/off line per registered module, then item and stacking lines only when those
 * services exist, then the configured languages. Tab completion offers the two subcommand names
 * only for the first argument and only to senders with the permission.
 */
package com.rallador;

import com.rallador.command.AbstractCommand;
import com.rallador.command.CommandException;
import com.rallador.modules.items.ItemRegistry;
import com.rallador.modules.stacking.StackService;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * /rallador — commando-beheer. Bevat geen item- of module-functionaliteit zelf.
 */
public final class RallaDorCommand extends AbstractCommand {

    /**
     * Checked by both run and complete, so commands and suggestions are gated alike.
     */
    public static final String PERMISSION = "rallador.admin";

    public RallaDorCommand(RallaDorPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void run(CommandSender sender, String label, String[] args) throws CommandException {
        // Runs before any subcommand, so even the bare usage reply is only reached by senders with
        // rallador.admin.
        requirePermission(sender, PERMISSION);
        if (args.length == 0) {
            plugin.messages().send(sender, "core.usage");
            return;
        }
        // Locale.ROOT keeps matching independent of the server locale, so "STATUS" and "Reload"
        // still hit their cases.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "status" -> status(sender);
            case "reload" -> {
                plugin.reloadEverything();
                // Sent after reloading, so the reply already uses the freshly loaded language
                // files.
                plugin.messages().send(sender, "core.reloaded");
            }
            default -> plugin.messages().send(sender, "core.usage");
        }
    }

    private void status(CommandSender sender) {
        plugin.messages().send(sender, "core.status-header",
                Map.of("version", plugin.getPluginMeta().getVersion()));

        for (String id : plugin.modules().registeredIds()) {
            plugin.messages().send(sender,
                    plugin.modules().isActive(id) ? "core.status-module-on" : "core.status-module-off",
                    Map.of("module", id));
        }

        // When the service is not registered the line is skipped entirely rather than reported as
        // zero.
        plugin.services().get(ItemRegistry.class).ifPresent(registry ->
                plugin.messages().send(sender, "core.status-items", Map.of(
                        "count", String.valueOf(registry.activeDefinitions().size()),
                        "total", String.valueOf(registry.catalog().size()))));

        plugin.services().get(StackService.class).ifPresent(stacks ->
                plugin.messages().send(sender, "core.status-stacking", Map.of(
                        "types", String.valueOf(stacks.settings().allowedTypes().size()),
                        "max", String.valueOf(stacks.settings().maxStackSize()),
                        "interval", String.valueOf(stacks.settings().scanIntervalTicks()))));

        plugin.messages().send(sender, "core.status-languages",
                Map.of("languages", String.join(", ", plugin.languages().languages())));
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        // Returns no suggestions for later arguments, e.g. "/rallador status x", and none to
        // senders without the permission.
        if (!sender.hasPermission(PERMISSION) || args.length != 1) return List.of();
        return List.of("status", "reload");
    }
}
