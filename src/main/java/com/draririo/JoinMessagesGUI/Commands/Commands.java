package com.draririo.JoinMessagesGUI.Commands;

import com.draririo.JoinMessagesGUI.GUIs.GUIs;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /joinleave: opens the main menu for a player; the console is told it is for players.
 */
public class Commands implements CommandExecutor {

    GUIs GUIs = new GUIs();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.RED + " Only players can use this command!");
            return true;
        }
        GUIs.openGUI((Player) sender);
        return true;
    }
}
