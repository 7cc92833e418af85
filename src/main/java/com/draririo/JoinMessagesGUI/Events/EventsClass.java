/*
 * Drives a Bukkit plugin's join and leave announcements, join titles and message of the day, and
 * the inventory menus and chat prompts that edit them in the plugin config. On join and quit the
 * player is matched to the first config group, in priority order, whose permission they hold. That
 * group's texts are expanded through PlaceholderAPI and '&' colour codes. Menu clicks either
 * change the config at once or store a pending request in RPlayer, close the menu and show a
 * lasting title; onChat then consumes the player's next chat line, writes it into the config on
 * the server thread and reopens the matching menu.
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

public class EventsClass implements Listener {

    /**
     * Menu builder shared by all handlers here; its page map holds each player's current page of
     * the groups menu, which the arrow slots read and update.
     */
    GUIs GUIs = new GUIs();
    /**
     * Pending chat request per player, such as "groups>>add" or "group>>name>>title". The click
     * handler writes it, and the asynchronous chat handler reads and removes it, so it is reached
     * from more than one thread.
     */
    public ConcurrentHashMap<Player, String> RPlayer = new ConcurrentHashMap<>();

    /**
     * Resolved once, when the listener is built, as the running plugin instance of
     * JoinMessagesGUI.
     */
    private Plugin plugin = JoinMessagesGUI.getPlugin(JoinMessagesGUI.class);

    /**
     * A player counts as vanished when any "vanished" metadata value reads true. Vanished players
     * get no join or leave broadcast, but on join they still get their title and Motd.
     */
    private boolean isVanished(Player player) {
        for (MetadataValue meta : player.getMetadata("vanished")) {
            if (meta.asBoolean()) return true;
        }
        return false;
    }

    // Groups keyed by priority; a group whose priority is taken moves to the next free one
    public ArrayList<String> getGroups() {
        // The config must contain a "groups" section, since its top-level keys are read directly.
        ArrayList<String> Groups = new ArrayList<>();
        for (String s : plugin.getConfig().getConfigurationSection("groups").getKeys(false))
            Groups.add(s);
        TreeMap<Integer, String> groupsMap = new TreeMap<>();
        for (String group : Groups) {
            // Example: a and b at priority 1 and c at 2, read in that order. a takes 1, b finds 1
            // taken and moves to 2, then c finds 2 taken and moves to 3. Keys read earlier keep
            // their slot, so the outcome depends on key order in the config.
            if(groupsMap.getOrDefault(plugin.getConfig().getInt("groups." + group + ".priority"), null) == null)
                groupsMap.put(plugin.getConfig().getInt("groups." + group + ".priority"), group);
            else
            {
                Boolean b = true;
                // Probing starts one above the wanted priority and walks upward until it reaches a
                // key not yet in the map.
                int i = plugin.getConfig().getInt("groups." + group + ".priority")+1;
                while (b) {
                    if(groupsMap.getOrDefault(i, null) == null) {
                        groupsMap.put(i, group);
                        b = false;
                    }
                    i++;
                }
            }
        }
        // The result is in ascending priority order. getGroup relies on this order, since the
        // first permitted group wins.
        ArrayList<String> returnGroups = new ArrayList<>();
        for (int i : groupsMap.keySet())
            returnGroups.add(groupsMap.get(i));
        return returnGroups;
    }

    public String getGroup(Player player)
    {
        try
        {
            // Groups are tried in ascending priority, and the first whose permission
            // "joinmessagesgui.group.<name>" the player holds is returned. When none matches, the
            // index reaches the list size, get throws, and the catch returns the empty string, so
            // "" means no group. getGroups is rebuilt from the config at each step.
            for (int i = 0; i <= getGroups().size(); i++) {
                String s = getGroups().get(i);
                if (player.hasPermission("joinmessagesgui.group." + s))
                    return s;
            }
            return "";
        }
        catch (IndexOutOfBoundsException err)
        {
            return "";
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The update notice goes only to players with the update permission, and only when
        // "Updater" is on. Any exception from the check is reported to that player instead of
        // propagating, so the join handling below still runs.
        if (plugin.getConfig().getBoolean("Updater") && (player.hasPermission("joinmessagesgui.updatemessages"))) {
            try {
                final UpdateChecker updater = new UpdateChecker((JavaPlugin)plugin, 67345);
                if (updater.checkForUpdates()) {
                    player.sendMessage("" + ChatColor.GREEN + ChatColor.BOLD + "-------------------------------------------" + ChatColor.WHITE +"   \n" + "   New version of " + ChatColor.GREEN + "JoinMessagesGUI " + ChatColor.WHITE + "is available!\n   Download it here:" + ChatColor.GRAY + "   https://songoda.com/marketplace/product/joinmessagesgui-per-rank-join-messages-title-on-join-gui-configuration-more.130 \n" + ChatColor.GREEN + ChatColor.BOLD + "-------------------------------------------");
                }
            } catch (Exception e1) {
                player.sendMessage(ChatColor.BLUE + "[" + ChatColor.YELLOW + "JoinMessagesGUI" + ChatColor.BLUE + "]" + ChatColor.RED + " JoinMessagesGUI plugin cannot check for updates!");
            }
        }
        // The group is looked up once and drives the join message and the title; the Motd below
        // does not depend on it.
        String group = getGroup(player);
        if (!isVanished(player)) {
            // A group with a missing or empty joinmessage leaves the server's own join message
            // untouched.
            if (group != "" && plugin.getConfig().getString("groups." + group + ".joinmessage") != null && !plugin.getConfig().getString("groups." + group + ".joinmessage").equals("")) {
                // Any MessagesMethod other than "default" clears the vanilla message and sends the
                // text to each online player as a chat line; "default" instead replaces the
                // event's join message. MessagesMethod must be set, since its value is compared
                // directly.
                if (!plugin.getConfig().getString("MessagesMethod").equals("default")) {
                    for (Player p : plugin.getServer().getOnlinePlayers()) {
                        event.setJoinMessage("");
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".joinmessage"))));
                    }
                } else
                    event.setJoinMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".joinmessage"))));
            }
        }
        if (group != "") {
            // The title needs both the title and subtitle keys present and enabled set true. Both
            // paths show it with no fade in and a stay of 80 ticks, four seconds; the Bukkit path
            // adds a 5-tick fade out, while TitleAPI uses 0.
            if (plugin.getConfig().getString("groups." + group + ".title.title") != null && plugin.getConfig().getString("groups." + group + ".title.subtitle") != null && plugin.getConfig().getBoolean("groups." + group + ".title.enabled")) {
                // TitleAPI is used when that plugin is loaded, otherwise Bukkit's own sendTitle;
                // every prompt title below makes the same choice.
                if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                    TitleAPI.sendTitle(player, 0, 80, 0, ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.title"))), ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.subtitle"))));
                }
                else {
                    player.sendTitle(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.title"))), ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".title.subtitle"))), 0, 80, 5);
                }
            }
        }

        // Motd lines are expanded one by one and joined with newlines into a single message, so an
        // empty list sends an empty message.
        if (plugin.getConfig().getBoolean("SendMotd")) {
            // "Motd" must be a list whenever SendMotd is on; its entries are treated as strings.
            List<String> MotdList = (List<String>) plugin.getConfig().getList("Motd");
            String Message = "";
            for (String m : MotdList)
            {
                // The first line starts the text and each later line is appended after a newline.
                if (Message == ""){
                    Message = ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, m));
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
        // Drops any unanswered chat prompt so it does not linger for a player who has left.
        RPlayer.remove(player);
        String group = getGroup(player);
        // Same rules as on join: vanished players, players with no group, and a missing or empty
        // leavemessage leave the default quit message in place. MessagesMethod picks between
        // per-player chat lines and replacing the quit message.
        if (!isVanished(player) && group != "" && plugin.getConfig().getString("groups." + group + ".leavemessage") != null && !plugin.getConfig().getString("groups." + group + ".leavemessage").equals("")) {
            if (!plugin.getConfig().getString("MessagesMethod").equals("default")) {
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    event.setQuitMessage("");
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".leavemessage"))));
                }
            } else
                event.setQuitMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, plugin.getConfig().getString("groups." + group + ".leavemessage"))));
        }
    }

    /**
     * Menus are recognised by inventory title, and every handled menu cancels the click so items
     * cannot be taken out or moved. Slot numbers are raw slots, so they refer to fixed positions in
     * the layouts built by GUIs and a click in the player's own inventory never matches them. Any
     * container can carry a menu's title, so only players allowed to use /joinleave are answered.
     */
    @EventHandler
    public void InventoryClick(final InventoryClickEvent event) {
        final Player player = (Player) event.getWhoClicked();
        // Players without the admin permission get no handling at all, so their clicks are not
        // cancelled either.
        if (!player.hasPermission("joinmessagesgui.admin")) {
            return;
        }
        if (event.getInventory().getName().equals("JoinMessagesGUI")) {
            event.setCancelled(true);
            // Slot 28 opens the groups list and slot 34 the settings. Each is opened on a later
            // server tick through the scheduler rather than inside this click.
            if (event.getRawSlot() == 28) {
                Bukkit.getServer().getScheduler().runTask(plugin, new Runnable() {
                    public void run() {
                        GUIs.openGroupsMenu(player);
                    }
                });
            } else if (event.getRawSlot() == 34) {
                Bukkit.getServer().getScheduler().runTask(plugin, new Runnable() {
                    public void run() {
                        GUIs.openConfiguration(player);
                    }
                });
            }
        }
        if (event.getInventory().getName().equals("JoinMessagesGUI >> Groups")) {
            event.setCancelled(true);
            // Slot 49 returns to the main menu, 48 and 50 page backward and forward, the four slot
            // rows hold group icons, and 52 starts adding a group.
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
                    // A player with no stored page starts at page 0.
                    if (GUIs.page.get(player) == null)
                    {
                        GUIs.page.put(player, 0);
                    }
                    if (GUIs.page.get(player) == 0)
                    {
                        // The last page index is (group count - 1) / 28 with integer division: 28
                        // groups give 27/28 = 0 and 29 give 28/28 = 1. Going back from page 0
                        // wraps to that last page.
                        Integer pg = (int) Math.round(Math.floor((plugin.getConfig().getConfigurationSection("groups").getKeys(false).toArray().length -1 ) / 28));
                        GUIs.page.put(player, pg);
                    }
                    else
                    {
                        // On any other page, step back one.
                        GUIs.page.put(player, GUIs.page.get(player)-1);
                    }
                    GUIs.openGroupsMenu(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (event.getRawSlot() == 50) {
                try
                {
                    Thread.sleep(50);
                    if (GUIs.page.get(player) == null) {
                        GUIs.page.put(player, 0);
                    }
                    // Same last-page formula; going forward from the last page wraps to page 0, so
                    // the arrows cycle both ways. With zero groups, (-1)/28 is 0 in Java, so the
                    // page stays 0.
                    if (GUIs.page.get(player) == (int) Math.round(Math.floor((plugin.getConfig().getConfigurationSection("groups").getKeys(false).toArray().length - 1) / 28))) {
                        GUIs.page.put(player, 0);
                    } else {
                        GUIs.page.put(player, GUIs.page.get(player) + 1);
                    }
                    GUIs.openGroupsMenu(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            else if ((event.getRawSlot() >= 10 && event.getRawSlot() <= 16) || (event.getRawSlot() >= 19 && event.getRawSlot() <= 25) || (event.getRawSlot() >= 28 && event.getRawSlot() <= 35) || (event.getRawSlot() >= 37 && event.getRawSlot() <= 44))
            {

                // Empty slots hold null or AIR and are ignored.
                if (event.getCurrentItem() != null && !event.getCurrentItem().getType().equals(Material.AIR)) {
                    String group = event.getCurrentItem().getItemMeta().getDisplayName().replace("§2", "");
                    try {
                        Thread.sleep(50);
                        GUIs.openGroupConfig(player, group);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            else if(event.getRawSlot() == 52)
            {
                if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null)
                {
                    // The stay time of 2147400000 ticks keeps the prompt on screen until onChat
                    // clears it with an empty title.
                    TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are adding new group", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                } else
                {
                    player.sendTitle(ChatColor.GOLD + "You are adding new group", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                }
                // onChat matches this exact string, and closing the menu lets the player type the
                // reply.
                RPlayer.put(player, "groups>>add");
                try {
                    Thread.sleep(50);
                    player.closeInventory();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (event.getInventory().getName().startsWith("Groups >> ")) {
            event.setCancelled(true);
            // The group name is recovered from the menu title by removing the "Groups >> " prefix,
            // and every action below applies to that group's config section.
            String group = event.getInventory().getName().replace("Groups >> ", "");
            if (event.getRawSlot() == 49) {
                try {
                    Thread.sleep(50);
                    GUIs.openGroupsMenu(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if(event.getRawSlot() == 34)
            {
                // Deleting needs a double click; a single click does nothing. Setting the section
                // to null removes the whole group, and then the list is reopened.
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
            }

            else if(event.getRawSlot() == 16)
            {
                // Left click prompts for a new join message, right click for a leave message;
                // other click types do nothing.
                if (event.getClick().equals(ClickType.LEFT)) {
                    if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                        TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                    } else {
                        player.sendTitle(ChatColor.GOLD + "You are editing group " + ChatColor.YELLOW + group, ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                    }
                    // The request string "group>>name>>field" is split on ">>" in onChat to
                    // recover the name and the key to write.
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
            }

            else if(event.getRawSlot() == 28)
            {
                // Middle click flips title.enabled in place; a missing value reads false and so
                // becomes true. Left and right clicks prompt for the title and subtitle text.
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
            }

            else if(event.getRawSlot() == 40)
            {
                if (event.getClick().equals(ClickType.LEFT)) {
                    // Left click raises the priority by one and right click lowers it, e.g. 2
                    // becomes 3 or 1. getGroups settles any clash this creates.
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
            }

            else if (event.getClickedInventory() != null && event.getClickedInventory().getType().equals(InventoryType.PLAYER)) {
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
        else if(event.getInventory().getName().equals("JoinMessagesGUI >> Settings")) {
            event.setCancelled(true);
            // Slot 19 switches the message method, 25 edits the Motd depending on click type, and
            // 49 returns to the main menu.
            if (event.getRawSlot() == 19) {
                String MessageMethod = plugin.getConfig().getString("MessagesMethod");
                // "default" becomes "players", and any other value becomes "default".
                if (MessageMethod.equals("default")) {
                    plugin.getConfig().set("MessagesMethod", "players");
                } else {
                    plugin.getConfig().set("MessagesMethod", "default");
                }
                plugin.saveConfig();
                try {
                    Thread.sleep(50);
                    GUIs.openConfiguration(player);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if(event.getRawSlot() == 25)
            {
                // Middle click flips SendMotd; a missing value reads false and so becomes true.
                if (event.getClick().equals(ClickType.MIDDLE)) {
                    Boolean SendMotd = plugin.getConfig().getBoolean("SendMotd");
                    plugin.getConfig().set("SendMotd", !SendMotd);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openConfiguration(player);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                else if (event.getClick().equals(ClickType.LEFT)) {
                    // Editing targets the last Motd line, so the prompt is only offered when the
                    // list has at least one line; onChat then replaces index size - 1.
                    List<?> Motd = plugin.getConfig().getList("Motd");
                    if (Motd.size() != 0)
                    {
                        if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                            TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are editing Motd ", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                        } else {
                            player.sendTitle(ChatColor.GOLD + "You are editing Motd ", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                        }
                        RPlayer.put(player, "settings>>Motd>>edit");
                        try {
                            Thread.sleep(50);
                            player.closeInventory();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                else if (event.getClick().equals(ClickType.SHIFT_LEFT)) {
                    // Shift-left prompts for a new line, which onChat appends to the end of the
                    // list.
                    if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                        TitleAPI.sendTitle(player, 0, 2147400000, 0, ChatColor.GOLD + "You are adding Motd line", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!");
                    } else {
                        player.sendTitle(ChatColor.GOLD + "You are adding Motd line", ChatColor.GRAY + "Type " + ChatColor.RED + "cancel " + ChatColor.GRAY + "to cancel!", 0, 2147400000, 0);
                    }
                    RPlayer.put(player, "settings>>Motd>>add");
                    try {
                        Thread.sleep(50);
                        player.closeInventory();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                else if (event.getClick().equals(ClickType.RIGHT)) {
                    // Right click drops the last Motd line. The list is written back and saved
                    // either way, so an empty list stays empty.
                    List<?> Motd = plugin.getConfig().getList("Motd");
                    if (Motd.size() != 0) {
                        Motd.remove(Motd.size() - 1);
                    }
                    plugin.getConfig().set("Motd", Motd);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openConfiguration(player);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (event.getRawSlot() == 49) {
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
        // Only players with a pending request have their chat taken over, and the message is
        // cancelled so others never see the reply.
        if (RPlayer.get(player) != null) {
            event.setCancelled(true);
            // Replaces the lasting prompt title with an empty one to clear it.
            if (plugin.getServer().getPluginManager().getPlugin("TitleAPI") != null) {
                TitleAPI.sendTitle(player, 0, 0, 0, "", "");
            }
            else
            {
                player.sendTitle("", "");
            }
            // The request is read and removed before the reply is handled, so each prompt takes
            // exactly one chat line, "cancel" included.
            String request = RPlayer.get(player);
            RPlayer.remove(player);
            // The reply is applied on the server thread, as the config and menus are not safe to
            // touch from the chat thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
            // "cancel" in any letter case drops the request with no config change and no menu
            // reopened.
            if (!event.getMessage().equalsIgnoreCase("cancel")) {
                if (request.equals("groups>>add")) {
                    // The chat line becomes the new group's key, with a default join and leave
                    // message, an enabled welcome title and a "GRASS" icon.
                    plugin.getConfig().set("groups." + event.getMessage() + ".joinmessage", "&a+ &7| &f%player_displayname%");
                    plugin.getConfig().set("groups." + event.getMessage() + ".leavemessage", "&c- &7| &f%player_displayname%");
                    plugin.getConfig().set("groups." + event.getMessage() + ".title.enabled", true);
                    plugin.getConfig().set("groups." + event.getMessage() + ".title.title", "&aWelcome to the server");
                    plugin.getConfig().set("groups." + event.getMessage() + ".title.subtitle", "&6%player_displayname%");
                    // The keys above already exist, so getGroups counts the new group too: with
                    // three existing groups it gets priority 4. Clashes are settled by getGroups.
                    plugin.getConfig().set("groups." + event.getMessage() + ".priority", getGroups().size());
                    plugin.getConfig().set("groups." + event.getMessage() + ".item", "GRASS");
                    plugin.saveConfig();
                    GUIs.openGroupsMenu(player);
                }
                else if (request.equals("settings>>Motd>>edit"))
                {
                    List<String> Motd = (List<String>) plugin.getConfig().getList("Motd");
                    // Replaces the last line, the one the edit prompt was offered for.
                    Motd.set(Motd.size() -1, event.getMessage());
                    plugin.getConfig().set("Motd", Motd);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openConfiguration(player);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else if (request.equals("settings>>Motd>>add"))
                {
                    List<String> Motd = (List<String>) plugin.getConfig().getList("Motd");
                    Motd.add(event.getMessage());
                    plugin.getConfig().set("Motd", Motd);
                    plugin.saveConfig();
                    try {
                        Thread.sleep(50);
                        GUIs.openConfiguration(player);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else if (request.startsWith("group>>")){
                    // Index 1 of "group>>name>>field" is the group name. Each branch rebuilds the
                    // full string to pick which key of that group receives the chat line.
                    String group = request.split(">>")[1];
                    if (request.equals("group>>" + group + ">>joinmessage")) {
                        plugin.getConfig().set("groups." + group + ".joinmessage", event.getMessage());
                        plugin.saveConfig();
                        GUIs.openGroupConfig(player, group);
                    } else if (request.equals("group>>" + group + ">>leavemessage")) {
                        plugin.getConfig().set("groups." + group + ".leavemessage", event.getMessage());
                        plugin.saveConfig();
                        GUIs.openGroupConfig(player, group);
                    } else if (request.equals("group>>" + group + ">>title")) {
                        plugin.getConfig().set("groups." + group + ".title.title", event.getMessage());
                        plugin.saveConfig();
                        GUIs.openGroupConfig(player, group);
                    } else if (request.equals("group>>" + group + ">>subtitle")) {
                        plugin.getConfig().set("groups." + group + ".title.subtitle", event.getMessage());
                        plugin.saveConfig();
                        GUIs.openGroupConfig(player, group);
                    }
                }
            }
            });
        }
    }
}
