// Stand-in for Paper's API: a named command.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
