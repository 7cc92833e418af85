package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server: it loads plugin jars, delivers their events, runs their commands
 * and tasks, and prints all that a player or the console would see (each line also goes to log).
 * Its host methods, from loadPlugin to stop, are what the console (standin.Main) and the tests drive;
 * each runs the tasks that it scheduled before it returns, as the next tick.
 */
public class Server {
    public final List<String> log = new ArrayList<>();
    private final File folder;
    private final String version;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new LinkedHashMap<>();

    /**
     * A server of that Minecraft version in that folder, with PlaceholderAPI and TitleAPI present
     * as plugins or not.
     */
    public Server(File folder, String version, boolean placeholderApi, boolean titleApi) {
        this.folder = folder;
        this.version = version;
        Bukkit.setServer(this);
        if (placeholderApi) {
            pluginManager.addHosted("PlaceholderAPI");
        }
        if (titleApi) {
            pluginManager.addHosted("TitleAPI");
        }
    }

    public void print(String line) {
        System.out.println(line);
        log.add(line);
    }

    public String getVersion() {
        return "git-Spigot-standin (MC: " + version + ")";
    }

    public String getBukkitVersion() {
        return version + "-R0.1-SNAPSHOT";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /**
     * A menu; the holder is not kept.
     */
    public Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(InventoryType.CHEST, size, title);
    }

    public JavaPlugin loadPlugin(File jar) throws Exception {
        JavaPlugin plugin = pluginManager.load(jar, new File(folder, "plugins"));
        scheduler.runPending();
        return plugin;
    }

    /**
     * The player comes online and the join message that the event ends with is broadcast.
     */
    public Player join(String name, Collection<String> permissions, boolean vanished) {
        Player player = new Player(this, name, new HashSet<>(permissions));
        if (vanished) {
            player.setMetadata("vanished", new MetadataValue(true));
        }
        players.put(name, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        broadcast(event.getJoinMessage());
        scheduler.runPending();
        return player;
    }

    public void quit(String name) {
        Player player = getPlayer(name);
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + name + " left the game");
        pluginManager.callEvent(event);
        players.remove(name);
        broadcast(event.getQuitMessage());
        scheduler.runPending();
    }

    /**
     * What the player types: a command when it starts with a slash, else a chat line that is
     * broadcast unless a listener cancels it.
     */
    public void chat(String name, String text) {
        Player player = getPlayer(name);
        if (text.startsWith("/")) {
            pluginManager.dispatch(player, text.substring(1));
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                broadcast("<" + name + "> " + text);
            }
        }
        scheduler.runPending();
    }

    public void command(CommandSender sender, String line) {
        pluginManager.dispatch(sender, line);
        scheduler.runPending();
    }

    /**
     * The player clicks a slot of the open menu, or of their own inventory when own is true.
     */
    public void click(String name, int slot, ClickType click, boolean own) {
        Player player = getPlayer(name);
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalStateException(name + " has no menu open");
        }
        Inventory clicked = own ? player.getInventory() : view.getTopInventory();
        if (slot < 0 || slot >= clicked.getSize()) {
            throw new IllegalArgumentException("no slot " + slot);
        }
        pluginManager.callEvent(new InventoryClickEvent(player, view, clicked, slot, click));
        scheduler.runPending();
    }

    /**
     * Puts one item of that type into a slot of the player's own inventory.
     */
    public void give(String name, int slot, Material material) {
        getPlayer(name).getInventory().setItem(slot, new ItemStack(material, 1));
    }

    public void stop() {
        pluginManager.disableAll();
        print("[console] Server stopped");
    }

    private void broadcast(String message) {
        if (message != null && !message.isEmpty()) {
            print("[broadcast] " + message);
        }
    }
}
