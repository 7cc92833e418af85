package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a plugin's command: the server refuses it to a sender without its permission, as a
 * real server does, and otherwise hands it to the executor.
 */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String permission, String usage, Plugin owner) {
        super(permission, usage);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        try {
            if ((executor == null || !executor.onCommand(sender, this, label, args)) && getUsage() != null) {
                sender.sendMessage(getUsage().replace("<command>", label));
            }
        } catch (RuntimeException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while performing this command");
            ex.printStackTrace();
        }
    }
}
