/*
 * Plugin entry point. onEnable first checks that PlaceholderAPI is present, and on the older
 * server versions listed also TitleAPI, disabling the plugin and stopping if either is missing. It
 * then writes the default config when needed and re-reads it from disk. Next it binds the
 * joinleave command and registers one of two listener classes chosen by the Minecraft version.
 * Last, if the Updater option is on, it checks for an update and reports the result to the
 * console.
 */
package com.draririo.JoinMessagesGUI;

import Updater.UpdateChecker;

import bstats.Metrics;

import com.draririo.JoinMessagesGUI.Commands.Commands;
import com.draririo.JoinMessagesGUI.Events.EventsClass;
import com.draririo.JoinMessagesGUI.Events.EventsClassNew;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class JoinMessagesGUI extends JavaPlugin {
    @Override
    public void onEnable() {
        // Metrics is created before the dependency checks, so it is constructed even when the
        // plugin then disables itself.
        new Metrics(this);
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") == null) {
            getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.RED + " JoinMessagesGUI require PlaceholderAPI to work!\n" +
                    "Plese download it here: https://www.spigotmc.org/resources/placeholderapi.6245");
            getServer().getPluginManager().disablePlugin(this);
            // The return is needed because disablePlugin does not end this method, and the
            // remaining setup would otherwise still run.
            return;
        }
        // Versions on which titles need TitleAPI
        ArrayList<String> IncompatibleVersions = new ArrayList<>(Arrays.asList("1.8", "1.8.1", "1.8.2", "1.8.3", "1.8.4", "1.8.5", "1.8.6", "1.8.7", "1.8.8", "1.8.9", "1.9", "1.9.1", "1.9.2", "1.9.3", "1.9.4", "1.10", "1.10.1", "1.10.2"));
        // getBukkitVersion has the form 1.8.8-R0.1-SNAPSHOT; the part before the first dash,
        // 1.8.8, is matched exactly against the list, so any version not listed passes.
        String BukkitVersion = Bukkit.getBukkitVersion().split("-")[0];
        if (IncompatibleVersions.contains(BukkitVersion) && getServer().getPluginManager().getPlugin("TitleAPI") == null) {
            getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.RED + " If you are running JoinMessagesGUI on 1.10 or lower you need to have TitleAPI installed!\n" +
                    "Please download it here: https://www.spigotmc.org/resources/titleapi-1-8-1-14-2.1325/");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // LoadConfig runs first so that defaults are saved to disk, then reloadConfig re-reads the
        // file so getConfig reflects what was written.
        LoadConfig();
        reloadConfig();
        getCommand("joinleave").setExecutor(new Commands());
        // getVersion ends with the Minecraft version, for example git-Spigot-abc (MC: 1.14.4).
        // Splitting on spaces gives "1.14.4)" at index 2, and startsWith ignores the trailing
        // bracket.
        String Version = getServer().getVersion().split(" ")[2];
        // Only 1.14.x servers get EventsClassNew; every other version uses EventsClass.
        if(!Version.startsWith("1.14")) {
            getServer().getPluginManager().registerEvents(new EventsClass(), this);
        } else {
            getServer().getPluginManager().registerEvents(new EventsClassNew(), this);
        }

        if(getConfig().getBoolean("Updater")) {
            try {
                // Any exception from creating or running the check is caught below, so a failed
                // lookup still lets the plugin finish enabling.
                UpdateChecker updater = new UpdateChecker(this, 67345);
                if (updater.checkForUpdates()) {
                    // When an update is found, only this notice is printed and the enabled message
                    // is not.
                    getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.YELLOW + ChatColor.BOLD + " Hey!" + ChatColor.YELLOW + " JoinMessagesGUI plugin can be updated!\nDownload newest version here: https://plugins.example/joinmessagesgui");
                } else {
                    getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.GREEN + " JoinMessagesGUI plugin has been enabled!");
                }
            } catch (Exception ex) {
                getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.RED + " JoinMessagesGUI plugin cannot check for updates!");
                getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.GREEN + " JoinMessagesGUI plugin has been enabled!");
            }
        } else {
            getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.GREEN + " JoinMessagesGUI plugin has been enabled!");
        }
    }

    @Override
    public void onDisable() {
        getServer().getConsoleSender().sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.RED + "JoinMessagesGUI plugin has been disabled!");
    }
    /**
     * Writes the bundled defaults into the config file when the groups section has no keys at any
     * depth, or when groups is itself the boolean true.
     */
    public void LoadConfig() {
        // Default Config
        boolean isempty = getConfig().getConfigurationSection("groups").getKeys(true).isEmpty() ;
        if(isempty || getConfig().getBoolean("groups")) {
            // copyDefaults is switched on only for this save so default keys are written into the
            // file, then off again so later saves write only what is set.
            getConfig().options().copyDefaults(true);
            saveConfig();
            getConfig().options().copyDefaults(false);
        }

    }
}
