// Stand-in for Paper's API: a plug-in as other parts of the API see it.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    String getName();

    File getDataFolder();

    Logger getLogger();

    InputStream getResource(String filename);

    Server getServer();
}
