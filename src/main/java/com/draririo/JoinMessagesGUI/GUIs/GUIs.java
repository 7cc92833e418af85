/*
 * Builds the plugin's chest-style menus for a player: a 45-slot main menu, a paged 54-slot list of
 * configured groups, a per-group editor and a settings screen. Each open method makes a fresh
 * inventory, fills it with named items from createGUIItem and opens it. Group fields such as item,
 * priority, messages and title are read from the plugin config on every call. The group list comes
 * from getGroups, which gives each group a unique priority and sorts by it. openGroupsMenu shows
 * 28 groups per page and uses the shared page map to remember each player's page; message text in
 * lore goes through PlaceholderAPI for the viewing player before & colour codes are translated.
 */
package com.draririo.JoinMessagesGUI.GUIs;

import com.draririo.JoinMessagesGUI.JoinMessagesGUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class GUIs {
    /**
     * Looks up the running plugin instance by its main class, so every config read below uses the
     * plugin's live config; since reads happen on each call, config edits show the next time a
     * menu is opened.
     */
    private Plugin plugin = JoinMessagesGUI.getPlugin(JoinMessagesGUI.class);
    /**
     * Per-player page index for the groups menu, counted from 0; openGroupsMenu reads it and
     * stores 0 for a player with no entry, and entries are keyed by the Player object and never
     * removed here.
     */
    public HashMap<Player, Integer> page = new HashMap<>();
    /**
     * Returns group names keyed by a unique priority. A group whose priority is taken gets the
     * next free one above it: with a=1, b=1, c=2 read in that order, a keeps 1, b moves to 2 and c
     * to 3. Which group keeps a shared priority depends on the key order from the config. The list
     * is in ascending priority order.
     */
    public ArrayList<String> getGroups() {
        ArrayList<String> Groups = new ArrayList<>();
        // getKeys(false) takes only the direct children of groups, so each key is one group name.
        for (String s: plugin.getConfig().getConfigurationSection("groups").getKeys(false)) {
            Groups.add(s);
        }

        // Groups with the same priority are moved to the next free priority
        TreeMap<Integer, String> GroupsMap = new TreeMap<>();
        for (String s : Groups) {
            // Values put into this map are group names, never null, so a null result means the
            // priority is still free.
            if (GroupsMap.getOrDefault(plugin.getConfig().getInt("groups." + s + ".priority"), null) == null) {
                GroupsMap.put(plugin.getConfig().getInt("groups." + s + ".priority"), s);
            } else {
                Boolean b = true;
                // Probes upward one step at a time until it finds a free key; the loop ends
                // because only finitely many keys are taken.
                int i = plugin.getConfig().getInt("groups." + s + ".priority") + 1;
                while (b) {
                    if(GroupsMap.getOrDefault(i, null) == null) {
                        GroupsMap.put(i, s);
                        b = false;
                    }
                    i++;
                }
            }
        }


        ArrayList<String> ReturnGroups = new ArrayList<>();
        // TreeMap iterates its keys in ascending order, which yields the priority-sorted list.
        for (int i: GroupsMap.keySet()) {
            ReturnGroups.add(GroupsMap.get(i));
        }
        return ReturnGroups;
    }
    /**
     * Main menu in a 5-row inventory: three info items on the second row (slots 11, 13, 15), then
     * the Groups button at 28 and the Settings button at 34.
     */
    public void openGUI(Player p) {
        Inventory inv = plugin.getServer().createInventory(null, 45, "JoinMessagesGUI");
        inv.setItem(11, createGUIItem(ChatColor.GREEN + "JoinMessagesGUI", new ArrayList<>(Arrays.asList(ChatColor.GRAY + "Per rank Join / leave messages plugin", ChatColor.GRAY + "made by plugindev")), Material.SIGN));
        inv.setItem(13, createGUIItem(ChatColor.GREEN + "Groups", new ArrayList<>(Arrays.asList(ChatColor.GRAY + "JoinMessagesGUI has great Groups", ChatColor.GRAY + "system. Each group adds a rank, permission, ", ChatColor.GRAY + "join / leave message variant & Title varuant.", ChatColor.GRAY + "To assign group to user give user joinmessagesgui.group.<group> permission")), Material.EMERALD_BLOCK));
        inv.setItem(15, createGUIItem(ChatColor.GREEN + "Problem", new ArrayList<>(Arrays.asList(ChatColor.GRAY + "Have you got problem with JoinMessagesGUI?", ChatColor.GRAY + "Contact plugindev or join his support discord server", ChatColor.GRAY + "https://support.example/discord")), Material.DIAMOND));
        inv.setItem(28, createGUIItem(ChatColor.DARK_AQUA + "Groups", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to open groups menu")), Material.BOOKSHELF));
        inv.setItem(34, createGUIItem(ChatColor.GOLD + "Settings", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to open settings")), Material.WORKBENCH));
        p.openInventory(inv);
    }
    public void openGroupsMenu(Player p) {
        Inventory inv = plugin.getServer().createInventory(null, 54, "JoinMessagesGUI >> Groups");

        // A first visit stores page 0, so later lookups find an entry.
        Integer pg = 0;
        if (page.get(p) != null) {
            pg = page.get(p);
        } else {
            page.put(p, 0);
        }

        // i is the offset from slot 10 of the next free group slot and grows only when an item is
        // placed; y counts every group seen, so it is the group's index in the sorted list.
        Integer i = 0;
        Integer y = 0;
        for(String s: getGroups()) {
            // Skip the border slots of the inventory
            if (i == 7) {i = i + 2;}
            // Jumping i from 7 to 9 moves from slot 17 to 19, and likewise 16 to 18 (slot 26 to
            // 28) and 25 to 27 (slot 35 to 37), so groups fill slots 10-16, 19-25, 28-34 and
            // 37-43: four rows of seven.
            if (i == 16) {i = i + 2;}
            if (i == 25) {i = i + 2;}
            // Page window: on page 1, indices 28 to 56 qualify. Both ends are included, so a
            // window spans 29 indices, but the i < 34 test stops after 28 placements. On page 0,
            // index 28 is therefore left out and appears first on page 1.
            if (y <= (pg + 1) * 28 && y >= pg * 28) {
                // i reaches 34 after 28 placements (offset 33 is slot 43), which caps each page at
                // 28 groups.
                if (i < 34) {
                    // getMaterial looks up the enum constant by its exact name, so the config item
                    // must be a Material name as written in code, such as STONE.
                    Material material = Material.getMaterial(plugin.getConfig().getString("groups." + s + ".item"));
                    ItemStack groupitem = createGUIItem(ChatColor.DARK_GREEN + s, new ArrayList<>(Arrays.asList("   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + s + ".joinmessage"))), "   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + s + ".leavemessage"))), ChatColor.GREEN + "Click " + ChatColor.GRAY + "to edit group " + s)), material);
                    // The stack size shows the priority only when it is between 1 and 64; any
                    // other priority leaves the amount at 1.
                    if (plugin.getConfig().getInt("groups." + s + ".priority") < 1 || plugin.getConfig().getInt("groups." + s + ".priority") > 64) {
                    } else {
                        groupitem.setAmount(plugin.getConfig().getInt("groups." + s + ".priority"));
                    }
                    inv.setItem(i + 10, groupitem);
                    i = i + 1;
                }
            }
            y = y + 1;
        }
        // The navigation row (previous 48, back 49, next 50, create 52) is added on every page,
        // whether or not another page exists.
        inv.setItem(48, createGUIItem(ChatColor.YELLOW + "Previous page", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to go to previous page")), Material.ARROW));
        inv.setItem(49, createGUIItem(ChatColor.DARK_RED + "Back", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to return to main menu")), Material.BARRIER));
        inv.setItem(50, createGUIItem(ChatColor.YELLOW + "Next page", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to go to next  page")), Material.ARROW));
        inv.setItem(52, createGUIItem(ChatColor.GREEN + "Create new", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to create new group")), Material.ANVIL));
        p.openInventory(inv);
    }
    /**
     * Editor for one group: the inventory title carries the group name, and every value is read
     * from groups.<group> in the config.
     */
    public void openGroupConfig(Player p, String group) {
        Inventory inv = plugin.getServer().createInventory(null, 54, "Groups >> " + group);
        Material material = Material.getMaterial(plugin.getConfig().getString("groups." + group + ".item"));

        String TitleEnabled = "";
        // A missing title.enabled key reads as false unless the config defaults set it, so such a
        // group shows as disabled.
        if(plugin.getConfig().getBoolean("groups." + group + ".title.enabled")) {
            TitleEnabled = ChatColor.GRAY + "Title join message is " + ChatColor.GREEN + "enabled";
        } else {
            TitleEnabled = ChatColor.GRAY + "Title join message is " + ChatColor.RED + "disabled";
        }

        inv.setItem(10, createGUIItem(ChatColor.DARK_GREEN + group, new ArrayList<>(Arrays.asList("   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + group + ".joinmessage"))), "   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + group + ".leavemessage"))), ChatColor.GRAY + "Permission for this group:", ChatColor.YELLOW + "joinmessagesgui.group." + group)), Material.SIGN));
        inv.setItem(16, createGUIItem(ChatColor.DARK_AQUA + "Messages", new ArrayList<>(Arrays.asList("   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + group + ".joinmessage"))), "   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + group + ".leavemessage"))), ChatColor.GREEN + "Left click " + ChatColor.GRAY + "to edit join message", ChatColor.GREEN + "Right click " + ChatColor.GRAY + "to edit leave message")), Material.BOOK_AND_QUILL));
        inv.setItem(22, createGUIItem(ChatColor.GREEN + "Group item", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "any item in your inventory to change")), material));
        inv.setItem(28, createGUIItem(ChatColor.GOLD + "Title", new ArrayList<>(Arrays.asList(TitleEnabled, "   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + group + ".title.title"))), "   " + ChatColor.GRAY + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, plugin.getConfig().getString("groups." + group + ".title.subtitle"))), ChatColor.GREEN + "Left click " + ChatColor.GRAY + "to edit title", ChatColor.YELLOW + "Middle click " + ChatColor.GRAY + "to toggle", ChatColor.GREEN + "Right click " + ChatColor.GRAY + "to edit subtitle")), Material.ITEM_FRAME));
        inv.setItem(34, createGUIItem(ChatColor.RED + "Delete", new ArrayList<>(Arrays.asList(ChatColor.RED + "Left click 2 times " + ChatColor.GRAY + "to delete this group")), Material.REDSTONE_BLOCK));
        // The amount mirrors the priority as in the groups list: 1 to 64 becomes the stack size,
        // and anything else stays 1.
        ItemStack priorityitem = createGUIItem(ChatColor.GREEN + "Priority", new ArrayList<>(Arrays.asList(ChatColor.GRAY + "Current priority: " + ChatColor.GREEN + plugin.getConfig().getInt("groups." + group + ".priority"), ChatColor.GREEN + "Left Click" + ChatColor.GRAY + " to increase priority by 1", ChatColor.GREEN + "Right Click" + ChatColor.GRAY + " to decrease priority by 1")), Material.EMERALD);
        if (plugin.getConfig().getInt("groups." + group + ".priority") < 1 || plugin.getConfig().getInt("groups." + group + ".priority") > 64) {
        } else {
            priorityitem.setAmount(plugin.getConfig().getInt("groups." + group + ".priority"));
        }
        inv.setItem(40, priorityitem);
        inv.setItem(49, createGUIItem(ChatColor.DARK_RED + "Back", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to return to main menu")), Material.BARRIER));

        p.openInventory(inv);
    }
    /**
     * Settings screen: messages method at slot 19, message of the day at 25, back at 49.
     */
    public void openConfiguration(Player p) {
        Inventory inv = plugin.getServer().createInventory(null, 54, "JoinMessagesGUI >> Settings");

        Boolean SendMotd = plugin.getConfig().getBoolean("SendMotd");
        String MotdEnabled = "";
        if (SendMotd) {
            MotdEnabled = ChatColor.GRAY + "Motd is " + ChatColor.GREEN + "enabled";
        } else {
            MotdEnabled = ChatColor.GRAY + "Motd is " + ChatColor.RED + "disabled";
        }
        // The list is cast without checks, and the loop below uses each element as a String.
        List<String> MotdList = (List<String>) plugin.getConfig().getList("Motd");
        ArrayList<String> Motd = new ArrayList<>();
        // Lore order: the status line, then one indented line per MOTD entry with placeholders and
        // & codes applied, then the four click hints.
        Motd.add(MotdEnabled);
        for (String m: MotdList) {
            Motd.add("   " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(p, m)));
        }
        Motd.add(ChatColor.GREEN + "Left click " + ChatColor.GRAY + "to edit last line");
        Motd.add(ChatColor.GREEN + "Shift left click " + ChatColor.GRAY + "to add line");
        Motd.add(ChatColor.YELLOW + "Middle click " + ChatColor.GRAY + "to toggle");
        Motd.add(ChatColor.RED + "Right click " + ChatColor.GRAY + "to remove line");

        inv.setItem(19, createGUIItem(ChatColor.DARK_GRAY + "Messages method", new ArrayList<>(Arrays.asList(ChatColor.GRAY + plugin.getConfig().getString("MessagesMethod"), ChatColor.GREEN + "Click " + ChatColor.GRAY + "to change")), Material.SIGN));
        inv.setItem(25, createGUIItem(ChatColor.DARK_GRAY + "Message of the day", Motd, Material.ITEM_FRAME));
        inv.setItem(49, createGUIItem(ChatColor.DARK_RED + "Back", new ArrayList<>(Arrays.asList(ChatColor.GREEN + "Click " + ChatColor.GRAY + "to return to main menu")), Material.BARRIER));
        p.openInventory(inv);
    }

    /**
     * Always makes a stack of one; callers change the amount afterwards where needed.
     */
    public ItemStack createGUIItem(final String name, final List<String> desc, final Material mat)
    {
        ItemStack i = new ItemStack(mat, 1);
        // getItemMeta returns a copy, so the name and lore only take effect once setItemMeta
        // stores it back on the stack.
        ItemMeta iMeta = i.getItemMeta();
        iMeta.setDisplayName(name);
        iMeta.setLore(desc);
        i.setItemMeta(iMeta);
        return i;
    }
}
