package org.bukkit.command;

/**
 * Stand-in for whoever runs a command: a player or the console.
 */
public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);
}
