/*
 * Base class for the plugin's commands. Bukkit calls onCommand and onTabComplete, and these hand
 * off to the subclass's run and complete. A failure is raised as a CommandException that carries a
 * message key and placeholders. onCommand catches it and sends that message through the plugin's
 * messages. The permission and number helpers throw the same exception, so a subclass can check
 * and parse step by step and stop at the first failure.
 */
package com.rallador.command;

import com.rallador.RallaDorPlugin;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

/**
 * Basis van de commando's van de plugin: een {@link CommandException} uit {@link #run} bereikt de
 * afzender als de melding van zijn sleutel, nooit als stacktrace.
 */
public abstract class AbstractCommand implements CommandExecutor, TabCompleter {

    protected final RallaDorPlugin plugin;

    protected AbstractCommand(RallaDorPlugin plugin) {
        this.plugin = plugin;
    }

    protected abstract void run(CommandSender sender, String label, String[] args) throws CommandException;

    /** Suggesties voor de tot nu toe getypte argumenten; standaard geen. */
    protected List<String> complete(CommandSender sender, String[] args) {
        return List.of();
    }

    /** Maakt dit de executor en completer van het plugin.yml-commando met die naam. */
    public void register(String name) {
        PluginCommand command = plugin.getCommand(name);
        // getCommand gives null when plugin.yml declares no such command. Logging a warning and
        // returning lets startup go on instead of failing later on a null command.
        if (command == null) {
            plugin.getLogger().warning("Command /" + name + " is missing from plugin.yml; it is not registered.");
            return;
        }
        // One object is both executor and completer, so both paths go through the final wrappers
        // below.
        command.setExecutor(this);
        command.setTabCompleter(this);
    }

    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            run(sender, label, args);
        } catch (CommandException e) {
            plugin.messages().send(sender, e.messageKey(), e.placeholders());
        }
        // Returning true even after an error tells Bukkit the command was handled, so it never
        // adds the usage text from plugin.yml.
        return true;
    }

    @Override
    public final List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return complete(sender, args);
    }

    protected void requirePermission(CommandSender sender, String permission) throws CommandException {
        if (!sender.hasPermission(permission)) {
            throw new CommandException("error.no-permission");
        }
    }

    /**
     * Passes as soon as one permission is held. Called with no permissions, the loop does nothing
     * and the sender is refused.
     */
    protected void requireAnyPermission(CommandSender sender, String... permissions) throws CommandException {
        for (String permission : permissions) {
            if (sender.hasPermission(permission)) {
                return;
            }
        }
        throw new CommandException("error.no-permission");
    }

    protected int parseInt(String text) throws CommandException {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. Input like "abc", or a number
            // outside the int range, is reported with the text exactly as typed.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new CommandException("error.not-a-number", Map.of("input", text));
        }
    }
}
