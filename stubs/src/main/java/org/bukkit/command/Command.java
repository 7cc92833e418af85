package org.bukkit.command;

/**
 * Stand-in for a command as plugin.yml declares it.
 */
public class Command {
    private final String permission;
    private final String usage;

    public Command(String permission, String usage) {
        this.permission = permission;
        this.usage = usage;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }
}
