package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the scheduler: a task runs on the next tick, which the server runs once the current
 * action (a console line) is done.
 */
public class BukkitScheduler {
    private final Server server;
    private final List<Runnable> tasks = new ArrayList<>();

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
    }

    public void runPending() {
        while (!tasks.isEmpty()) {
            try {
                tasks.remove(0).run();
            } catch (RuntimeException ex) {
                server.print("[console] A task generated an exception: " + ex);
                ex.printStackTrace();
            }
        }
    }
}
