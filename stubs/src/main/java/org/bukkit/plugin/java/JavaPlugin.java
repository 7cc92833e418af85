package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the base class of a plugin's main class. Its config is plugins/name/config.yml with
 * the jar's config.yml as defaults.
 */
public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> INSTANCES = new HashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URL defaults;
    private FileConfiguration config;
    private boolean enabled;

    /**
     * The instance of that main class that the server loaded last.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        // A class that was never loaded gives null here, while Bukkit throws.
        return type.cast(INSTANCES.get(type));
    }

    /**
     * Called by the server once it has created the plugin.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URL defaults) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.defaults = defaults;
        INSTANCES.put(getClass(), this);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return description.getName();
    }

    @Override
    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginManager().getCommand(name);
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration(new File(dataFolder, "config.yml"), defaults);
    }

    @Override
    public void saveConfig() {
        // A write failure escapes as an UncheckedIOException here, while Bukkit logs it and
        // returns.
        getConfig().save(new File(dataFolder, "config.yml"));
    }
}
