// Stand-in for Paper's API: the server as the plug-in sees it; standin.StandInServer plays it.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();

    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();

    PluginCommand getPluginCommand(String name);
}
