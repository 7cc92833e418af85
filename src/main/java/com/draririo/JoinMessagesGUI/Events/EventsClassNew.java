/*
 * Sends per-group join and quit messages, join titles and a join Motd from the plugin config, and
 * runs the admin inventory menus that edit those settings. A player's group is the first group, in
 * ascending priority order, whose joinmessagesgui.group.<name> permission they hold. A menu click
 * either changes a config value at once and reopens a menu, or stores a request key in RPlayer,
 * closes the inventory and waits for the player's next chat line. onChat consumes that key, writes
 * the typed text into the config and reopens the matching menu. onLeave drops any key left by a
 * player who quits.
 */
package com.draririo.JoinMessagesGUI.Events;

import Updater.UpdateChecker;

import com.connorlinfoot.titleapi.TitleAPI;
import com.draririo.JoinMessagesGUI.GUIs.GUIs;
import com.draririo.JoinMessagesGUI.JoinMessagesGUI;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class EventsClassNew implements Listener {
    /**
     * Menu builder whose instance methods open each screen. Its page map holds each player's
     * current groups page index, which the previous and next buttons here change before reopening
     * the groups menu.
     */
    GUIs GUIs = new GUIs();
    /**
     * Pending chat request per player, such as groups>>add or group>>VIP>>title. Clicks put keys
     * on the server thread, while onChat reads and removes them on the chat thread, so the map
     * must tolerate both threads. A player has at most one pending request, and a new prompt click
     * replaces the old key.
     */
    public ConcurrentHashMap<Player,String> RPlayer = new ConcurrentHashMap<Player, String>();
    /**
     * Plugin instance looked up from the main class. Its config is read again on every event, so
     * menu edits take effect on the next join or quit without a reload.
     */
    private Plugin plugin = JoinMessagesGUI.getPlugin(JoinMessagesGUI.class);

    /**
     * A player counts as vanished if any vanished metadata value attached to them reads true. With
     * no such metadata the loop does not run and the result is false.
     */
    private boolean isVanished(Player player) {
        for (MetadataValue meta : player.getMetadata("vanished")) {
            if (meta.asBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns group names ordered by ascending priority. Each group claims its configured priority
     * in a TreeMap, and if another group already holds it, the group takes the next free number
     * above. Example: A and B at 1 and C at 2, met in that order, give A 1, B 2 and C 3, so the
     * result is A, B, C. A missing priority reads as 0.
     */
    public ArrayList<String> getGroups() {
        ArrayList<String> Groups = new ArrayList<>();
        // Only the top-level names under groups are collected; nested keys such as joinmessage are
        // not.
        for (String s :
                plugin.getConfig().getConfigurationSection("groups").getKeys(false)) {
            Groups.add(s);
        }
        TreeMap<Integer,String> groupsMap = new TreeMap<Integer,String>();
        for (String group : Groups) {
            if (groupsMap.getOrDefault(plugin.getConfig().getInt("groups." + group + ".priority"), null) == null) {
                groupsMap.put(plugin.getConfig().getInt("groups." + group + ".priority"), group);
            } else {
                // priority already taken: move the group to the next free priority
                Boolean b = true;
                int i = plugin.getConfig().getInt("groups." + group + ".priority") + 1;
                // The search always ends, because the map holds finitely many keys and so some
                // higher number is free.
                while (b) {
                    if (groupsMap.getOrDefault(i,null) == null) {
                        groupsMap.put(i, group);
                        b = false;
                    }
                    i++;
                }
            }
        }
        ArrayList<String> returnGroups = new ArrayList<>();
        // Walking the TreeMap keys in ascending order turns the priority map into the ordered
        // list.
        for (int i : groupsMap.keySet()) {
            returnGroups.add(groupsMap.get(i));
        }
        return returnGroups;
    }

    /**
     * Returns the first group in getGroups order whose permission the player holds, so the smaller
     * number wins when a player has several. The list is rebuilt from config on each pass. When
     * nothing matches, the index reaches the list size, get throws, and the catch returns the
     * empty string, which callers treat as no group.
     */
    public String getGroup(Player player) {
        try {
            for (int i = 0; i <= getGroups().size(); i++) {
                String s = getGroups().get(i);
                if (player.hasPermission("joinmessagesgui.group." + s)) {
                    return s;
                }
            }
        } catch (IndexOutOfBoundsException err) {
            return "";
        }
        return "";
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Update notices go only to players with the updatemessages permission, and only while the
        // Updater config flag is true. Any exception from the check is reported to that player
        // instead.
        if (plugin.getConfig().getBoolean("Updater")) {
            if (player.hasPermission("joinmessagesgui.updatemessages")) {
                try {
                    UpdateChecker updater = new UpdateChecker((JavaPlugin) plugin, 67345);
                    if (updater.checkForUpdates()) {
                        player.sendMessage(
                                ChatColor.GREEN.toString() +
                                        ChatColor.BOLD.toString() +
                                        "-------------------------------------------" +
                                        ChatColor.WHITE.toString() +
                                        "   \n" +
                                        "   New version of " + ChatColor.GREEN.toString() + "JoinMessagesGUI " +
                                        ChatColor.WHITE.toString() + "is available!\n" +
                                        "   Download it here:" + ChatColor.GRAY.toString() +
                                        "   https://songoda.com/marketplace/product/joinmessagesgui-per-rank-" +
                                        "join-messages-title-on-join-gui-configuration-more.130 \n" +
                                        ChatColor.GREEN.toString() +
                                        ChatColor.BOLD.toString() +
                                        "-------------------------------------------"
                        );
                    }
                } catch (Exception e) {
                    player.sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW +
                            "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.RED +
                            " JoinMessagesGUI plugin cannot check for updates!");
                }
            }
        }
        // An empty group means the player matched no group, so no join message or title is sent
        // below. The Motd still goes out.
        String group = getGroup(player);
        // Vanished players get no join broadcast, but they still receive their own title and Motd
        // below.
        if (!isVanished(player)) {
            if (group != "") {
                // A missing or empty joinmessage leaves the server's own join message untouched.
                if (plugin.getConfig().getString("groups." + group + ".joinmessage") != null) {
                    if (!plugin.getConfig().getString("groups." + group + ".joinmessage").equals("")) {
                        // Any MessagesMethod other than default clears the event's join message
                        // and sends the text to each online player directly, while default sets it
                        // as the event's join message. Placeholders are filled for the joining
                        // player before & codes are translated, so color codes produced by
                        // placeholders are translated too.
                        if (!plugin.getConfig().getString("MessagesMethod").equals("default")) {
                            for (Player p : plugin.getServer().getOnlinePlayers()) {
                                event.setJoinMessage("");
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".joinmessage"))));
                            }
                        } else {
                            event.setJoinMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".joinmessage"))));
                        }
                    }
                }
            }
        }
        if (group != "") {
            // A title is shown only when both the title and subtitle keys exist and title.enabled
            // is true.
            if (plugin.getConfig().getString("groups." + group + ".title.title") != null &&
                    plugin.getConfig().getString("groups." + group + ".title.subtitle") != null) {
                if (plugin.getConfig().getBoolean("groups." + group + ".title.enabled")) {
                    // TitleAPI is used when that plugin is installed; otherwise the Bukkit call
                    // shows the same texts. Times are in ticks: no fade in and 80 ticks on screen,
                    // with a 5-tick fade out only on the Bukkit path.
                    if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                        TitleAPI.sendTitle(player,0,80,0,
                                ChatColor.translateAlternateColorCodes('&',
                                        PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.title"))),
                                ChatColor.translateAlternateColorCodes('&',
                                        PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.subtitle")))
                        );
                    } else {
                        player.sendTitle(
                                ChatColor.translateAlternateColorCodes('&',
                                        PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.title"))),
                                ChatColor.translateAlternateColorCodes('&',
                                        PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.subtitle"))),
                                        0,80,5);
                    }

                }
            }
        }
        // Each Motd line is placeholder-filled for the joining player and colored, then the lines
        // are joined with newlines into one chat message. Example: lines a and b are sent as a,
        // newline, b.
        if (plugin.getConfig().getBoolean("SendMotd")) {
            List<String> MotdList  = (List<String>) plugin.getConfig().getList("Motd");
            String Message = "";
            for (String m : MotdList) {
                if (Message == "") {
                    Message = ChatColor.translateAlternateColorCodes('&',PlaceholderAPI.setPlaceholders(player, m));
                } else {
                    Message = Message + "\n" + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, m));
                }
            }
            player.sendMessage(Message);
        }

    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // A quitting player's pending chat prompt is dropped so that it does not stay in the map.
        RPlayer.remove(player);
        String group = getGroup(player);
        // The same rules as the join message apply. Vanished players, players with no group, and a
        // missing or empty leavemessage all keep the server's quit message. MessagesMethod chooses
        // between messaging each player and setting the text on the event.
        if (!isVanished(player)) {
            if (group != "") {
                if (plugin.getConfig().getString("groups." + group + ".leavemessage") != null) {
                    if (!plugin.getConfig().getString("groups." + group + ".leavemessage").equals("")) {
                        if (!plugin.getConfig().getString("MessagesMethod").equals("default")) {
                            for (Player p : plugin.getServer().getOnlinePlayers()) {
                                event.setQuitMessage("");
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".leavemessage"))));
                            }
                        } else {
                            event.setQuitMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".leavemessage"))));
                        }
                    }
                }
            }
        }
    }

    // Slots are raw slots, so a click in the player's own inventory matches no menu button. Any
    // container can carry a menu's title, so only players allowed to use /joinleave are answered.
    @EventHandler
    public void InventoryClick(InventoryClickEvent event) {
        // The menus are told apart by view title. Every matching menu cancels the click, so items
        // cannot be taken out of it.
        Player player = (Player) event.getWhoClicked();
        if (!player.hasPermission("joinmessagesgui.admin")) {
            return;
        }
        if (event.getView().getTitle().equals("JoinMessagesGUI")) {
            event.setCancelled(true);
            // In the main menu, slot 28 opens the groups list and slot 34 the settings. Each is
            // run as a scheduled task on the next tick rather than inside the click handler.
            if (event.getRawSlot() == 28) {
                Bukkit.getServer().getScheduler().runTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        GUIs.openGroupsMenu(player);
                    }
                });
            } else if (event.getRawSlot() == 34) {
                Bukkit.getServer().getScheduler().runTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        GUIs.openConfiguration(player);
                    }
                });
            }
        }
        // This is a separate if from the main-menu check, but the titles differ, so one click
        // matches at most one menu. The else-if chain for the other menus continues from here.
        if (event.getView().getTitle().equals("JoinMessagesGUI >> Groups")) {
            event.setCancelled(true);
            // Slot 49 returns to the main menu.
            if (event.getRawSlot() == 49) {
                try {
                    Thread.sleep(50);
                    GUIs.openGUI(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (event.getRawSlot() == 48) {
                try {
                    Thread.sleep(50);
                    // A player with no page yet starts at page 0. Going back from page 0 wraps to
                    // the last page, whose index is (group count - 1) / 28 in integer division.
                    // For example, 30 groups give 29 / 28 = 1 and 28 groups give 0; floor and
                    // round leave that whole number unchanged.
                    if (GUIs.page.get(player) == null) {
                        GUIs.page.put(player, 0);
                    }
                    if (GUIs.page.get(player) == 0) {
                        Integer pg = (int) Math.round(Math.floor((plugin.getConfig().getConfigurationSection("groups").getKeys(false).toArray().length-1)/28));
                        GUIs.page.put(player,pg);
                    } else {
                        GUIs.page.put(player,GUIs.page.get(player) - 1);
                    }
                    GUIs.openGroupsMenu(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (event.getRawSlot() == 50) {
                try {
                    Thread.sleep(50);
                    if (GUIs.page.get(player) == null) {
                        GUIs.page.put(player, 0);
                    }
                    // The next button wraps from the last page index, computed as for the previous
                    // button, back to 0. Otherwise it adds one.
                    if (GUIs.page.get(player) == (int) Math.round(Math.floor((plugin.getConfig().getConfigurationSection("groups").getKeys(false).toArray().length-1)/28))) {
                        GUIs.page.put(player,0);
                    } else {
                        GUIs.page.put(player,GUIs.page.get(player) + 1);
                    }
                    GUIs.openGroupsMenu(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if ((event.getRawSlot() >= 10 && event.getRawSlot() <= 16) || (event.getRawSlot() >= 19 && event.getRawSlot() <= 25) ||
                    (event.getRawSlot() >= 28 && event.getRawSlot() <= 35) || (event.getRawSlot() >= 37 && event.getRawSlot() <= 44)) {
                // Grid slots hold one item per group, and empty slots or air are ignored. The
                // group name is the item's display name with the §2 color prefix removed, so it
                // has to match the config key.
                if (event.getCurrentItem() != null && !event.getCurrentItem().getType().equals(Material.AIR)) {
                    String group = event.getCurrentItem().getItemMeta().getDisplayName().replace("§2", "");
                    try {
                        Thread.sleep(50);
                        GUIs.openGroupConfig(player, group);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (event.getRawSlot() == 52) {
                if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                    // Slot 52 starts adding a group. The prompt title stays for 2147400000 ticks,
                    // in practice until onChat clears it, and the request key makes the next chat
                    // line the new group's name.
                    TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are adding new group", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                } else {
                    player.sendTitle(ChatColor.GOLD + "You are adding new group", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                }
                RPlayer.put(player, "groups>>add");
                try {
                    Thread.sleep(50);
                    player.closeInventory();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.getView().getTitle().startsWith("Groups >> ")) {
            // The per-group editor saves each change at once and reopens itself to show it.
            event.setCancelled(true);
            // The group being edited is read back from the view title, after the Groups >> prefix.
            String group = event.getView().getTitle().replace("Groups >> ", "");
            if (event.getRawSlot() == 49) {
                try {
                    Thread.sleep(50);
                    GUIs.openGroupsMenu(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (event.getRawSlot() == 34) {
                // Deleting needs a double click. Setting the group's path to null removes its
                // whole section.
                if (event.getClick().equals(ClickType.DOUBLE_CLICK)) {
                    plugin.getConfig().set("groups." + group, null);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openGroupsMenu(player);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (event.getRawSlot() == 40) {
                // Left click adds one to the priority and right click subtracts one. Smaller
                // numbers win in getGroup, so right click moves the group earlier.
                if (event.getClick().equals(ClickType.LEFT)) {
                    plugin.getConfig().set("groups." + group + ".priority", plugin.getConfig().getInt("groups." + group + ".priority") + 1);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openGroupConfig(player, group);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (event.getClick().equals(ClickType.RIGHT)) {
                    plugin.getConfig().set("groups." + group + ".priority", plugin.getConfig().getInt("groups." + group + ".priority") - 1);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openGroupConfig(player, group);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (event.getRawSlot() == 16) {
                // Left click prompts for a new join message and right click for a leave message.
                // The key carries the group name so onChat knows where to write.
                if (event.getClick().equals(ClickType.LEFT)) {
                    if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                        TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                    } else {
                        player.sendTitle(ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                    }
                    RPlayer.put(player, "group>>" + group + ">>joinmessage");
                    try {
                        Thread.sleep(50);
                        player.closeInventory();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (event.getClick().equals(ClickType.RIGHT)) {
                    if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                        TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                    } else {
                        player.sendTitle(ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                    }
                    RPlayer.put(player, "group>>" + group + ">>leavemessage");
                    try {
                        Thread.sleep(50);
                        player.closeInventory();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (event.getRawSlot() == 28) {
                // Middle click flips title.enabled; left and right click prompt for the title and
                // subtitle text.
                if (event.getClick().equals(ClickType.MIDDLE)) {
                    Boolean TitleEnabled = plugin.getConfig().getBoolean("groups." + group + ".title.enabled");
                    plugin.getConfig().set("groups." + group + ".title.enabled", !TitleEnabled);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openGroupConfig(player, group);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (event.getClick().equals(ClickType.LEFT)) {
                    if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                        TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                    } else {
                        player.sendTitle(ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                    }
                    RPlayer.put(player, "group>>" + group + ">>title");
                    try {
                        Thread.sleep(50);
                        player.closeInventory();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (event.getClick().equals(ClickType.RIGHT)) {
                    if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                        TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                    } else {
                        player.sendTitle(ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                    }
                    RPlayer.put(player, "group>>" + group + ">>subtitle");
                    try {
                        Thread.sleep(50);
                        player.closeInventory();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other click counts only if it lands on a non-empty stack in the player's own
                // inventory. That item's material name becomes the group's menu item.
                if (event.getClickedInventory() != null && event.getClickedInventory().getType().equals(InventoryType.PLAYER)) {
                    if (event.getCurrentItem() != null && !event.getCurrentItem().getType().equals(Material.AIR)) {
                        String MaterialName = event.getCurrentItem().getType().toString();
                        plugin.getConfig().set("groups." + group + ".item", MaterialName);
                        plugin.saveConfig();
                        try {
                            Thread.sleep(50);
                            GUIs.openGroupConfig(player, group);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (event.getView().getTitle().equals("JoinMessagesGUI >> Settings")) {
            event.setCancelled(true);
            // Slot 19 flips MessagesMethod: default becomes players, and any other value becomes
            // default.
            if (event.getRawSlot() == 19) {
                String MessageMethod = plugin.getConfig().getString("MessagesMethod");
                if (MessageMethod.equals("default")) {
                    plugin.getConfig().set("MessagesMethod","players");
                } else {
                    plugin.getConfig().set("MessagesMethod","default");
                }
                plugin.saveConfig();
                try {
                    Thread.sleep(50);
                    GUIs.openConfiguration(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (event.getRawSlot() == 25) {
                // In slot 25, middle click toggles SendMotd, left click prompts to replace the
                // last line, shift-left prompts to add a line, and right click removes the last
                // line.
                if (event.getClick().equals(ClickType.MIDDLE)) {
                    Boolean SendMotd = plugin.getConfig().getBoolean("SendMotd");
                    plugin.getConfig().set("SendMotd",!SendMotd);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openConfiguration(player);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (event.getClick().equals(ClickType.LEFT)) {
                    List<?> Motd = plugin.getConfig().getList("Motd");
                    // Replacing needs at least one line, because onChat overwrites the line at
                    // size - 1. With an empty list no prompt starts.
                    if (Motd.size() != 0) {
                        if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                            TitleAPI.sendTitle(player,0, 2147400000,0,ChatColor.GOLD + "You are editing Motd ",ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                        } else {
                            player.sendTitle(ChatColor.GOLD + "You are editing Motd ",ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!",0, 2147400000,0);
                        }
                        RPlayer.put(player, "settings>>Motd>>edit");
                        try {
                            Thread.sleep(50);
                            player.closeInventory();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (event.getClick().equals(ClickType.SHIFT_LEFT)) {
                 if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                     TitleAPI.sendTitle(player,0, 2147400000,0,ChatColor.GOLD + "You are adding Motd line",ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                 } else {
                     player.sendTitle(ChatColor.GOLD + "You are adding Motd line",ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!",0, 2147400000,0);
                 }
                 RPlayer.put(player,"settings>>Motd>>add");
                 try {
                     Thread.sleep(50);
                     player.closeInventory();
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }
                } else if (event.getClick().equals(ClickType.RIGHT)) {
                    List<?> Motd = plugin.getConfig().getList("Motd");
                    // On an empty list nothing is removed and the list is written back unchanged.
                    if (Motd.size() != 0) {
                        Motd.remove(Motd.size() - 1);
                    }
                    plugin.getConfig().set("Motd",Motd);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openConfiguration(player);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (event.getRawSlot() == 49) {
                // Slot 49 returns to the main menu.
                try {
                    Thread.sleep(50);
                    GUIs.openGUI(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Only a player with a pending request is intercepted; everyone else chats normally. The
        // chat line is cancelled so it is not broadcast, and an empty zero-tick title replaces the
        // long prompt title.
        if (RPlayer.get(player) != null) {
            event.setCancelled(true);
            if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                TitleAPI.sendTitle(player, 0, 0, 0, "", "");
            } else {
                player.sendTitle("", "");
            }
            String request = RPlayer.get(player);
            // The key is removed before the reply is applied, so each prompt consumes exactly one
            // chat line.
            RPlayer.remove(player);
            // the reply is applied on the server thread: the config is not safe to touch from the chat thread
            Bukkit.getScheduler().runTask(plugin, () -> {
            // Typing cancel in any letter case drops the request without changing the config.
            if (!event.getMessage().equalsIgnoreCase("cancel")) {
                if (request.equals("groups>>add")) {
                    // The new group gets default messages, an enabled title and the GRASS item but
                    // no priority, so it reads as priority 0 in getGroups. The raw message becomes
                    // a config path segment, so a name containing dots is stored as nested keys.
                    plugin.getConfig().set("groups." + event.getMessage() + ".joinmessage", "&a+ &7| &f%player_displayname%");
                    plugin.getConfig().set("groups." + event.getMessage() + ".leavemessage", "&c- &7| &f%player_displayname%");
                    plugin.getConfig().set("groups." + event.getMessage() + ".title.enabled", true);
                    plugin.getConfig().set("groups." + event.getMessage() + ".title.title", "&aWelcome to the server");
                    plugin.getConfig().set("groups." + event.getMessage() + ".title.subtitle", "&6%player_displayname%");
                    plugin.getConfig().set("groups." + event.getMessage() + ".item", "GRASS");
                    plugin.saveConfig();
                    // The groups menu is opened from one more scheduled task, a tick after the
                    // config is saved.
                    Bukkit.getScheduler().runTask(plugin, () -> GUIs.openGroupsMenu(player));
                } else if (request.equals("settings>>Motd>>edit")) {
                    List<String> Motd = (List<String>) plugin.getConfig().getList("Motd");
                    // Overwrites the last Motd line. The settings menu issues this request only
                    // when the list is not empty.
                    Motd.set(Motd.size()-1,event.getMessage());
                    plugin.getConfig().set("Motd",Motd);
                    plugin.saveConfig();
                    Bukkit.getScheduler().runTask(plugin, () -> GUIs.openConfiguration(player));
                } else if (request.equals("settings>>Motd>>add")) {
                    List<String> Motd = (List<String>) plugin.getConfig().getList("Motd");
                    Motd.add(event.getMessage());
                    plugin.getConfig().set("Motd",Motd);
                    plugin.saveConfig();
                    Bukkit.getScheduler().runTask(plugin, () -> GUIs.openConfiguration(player));
                } else if (request.startsWith("group>>")) {
                    // The group name is the second >>-separated part, so group>>VIP>>title gives
                    // VIP. A name that itself contains >> is cut short, none of the checks below
                    // match, and the reply is dropped.
                    String group = request.split(">>")[1];
                    if (request.equals("group>>" + group + ">>joinmessage")) {
                        plugin.getConfig().set("groups." + group + ".joinmessage", event.getMessage());
                        plugin.saveConfig();
                        Bukkit.getScheduler().runTask(plugin, () -> GUIs.openGroupConfig(player, group));
                    } else if (request.equals("group>>" + group + ">>leavemessage")) {
                        plugin.getConfig().set("groups." + group + ".leavemessage", event.getMessage());
                        plugin.saveConfig();
                        Bukkit.getScheduler().runTask(plugin, () -> GUIs.openGroupConfig(player, group));
                    } else if (request.equals("group>>" + group + ">>title")) {
                        plugin.getConfig().set("groups." + group + ".title.title", event.getMessage());
                        plugin.saveConfig();
                        Bukkit.getScheduler().runTask(plugin, () -> GUIs.openGroupConfig(player, group));
                    } else if (request.equals("group>>" + group + ">>subtitle")) {
                        plugin.getConfig().set("groups." + group + ".title.subtitle", event.getMessage());
                        plugin.saveConfig();
                        Bukkit.getScheduler().runTask(plugin, () -> GUIs.openGroupConfig(player, group));
                    }
                }
            }
            });
        }
    }
}
