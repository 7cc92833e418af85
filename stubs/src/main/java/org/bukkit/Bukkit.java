/*
 * Keeps the running server for Bukkit's static calls; setServer replaces a server that was already
 * set, whereas Bukkit throws in that case.
 */
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Bukkit's static access to the running server.
 */
public class Bukkit {
    private static Server server;

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
