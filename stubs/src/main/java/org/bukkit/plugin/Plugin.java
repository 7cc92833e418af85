package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for a loaded plugin.
 */
public interface Plugin {
    Server getServer();

    FileConfiguration getConfig();

    void saveConfig();
}
