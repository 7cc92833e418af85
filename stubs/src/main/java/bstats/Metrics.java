package bstats;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the bStats 1.x metrics client, whose server cannot be reached here: it sends nothing.
 */
public class Metrics {
    public Metrics(JavaPlugin plugin) {
    }
}
