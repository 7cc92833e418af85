package com.draririo.JoinMessagesGUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.SpigotApi;

/**
 * Each test runs the built plugin (target/classes) in the stand-in server, in a fresh folder, and
 * drives players through it. Jobs that go through a listener run on 1.12.2 (EventsClass) and
 * 1.14.4 (EventsClassNew).
 */
class JoinMessagesGUITest {
    /**
     * A fresh temporary folder for each test; start puts each server in its own subfolder of it.
     */
    @TempDir
    File dir;
    /**
     * Folder and server of the latest start call; the helpers read these fields, so they must
     * follow a start call.
     */
    File folder;
    Server server;

    /**
     * Runs before every test, so that the update check in each start fails unless a test points
     * the property at a reachable address.
     */
    @BeforeEach
    void unreachableApi() {
        // Port 1 on loopback: the first start in updateCheckAgainstTheSpigotApi relies on this
        // address to log the cannot-check line.
        System.setProperty("spigot.api", "http://127.0.0.1:1");
    }

    /**
     * Only the server of the last start call is stopped here, which disables its plugins.
     */
    @AfterEach
    void stop() {
        server.stop();
    }

    Server start(String version, boolean placeholderApi, boolean titleApi) throws Exception {
        // The subfolder is named after the count of entries already in dir; the first start of a
        // test gets server0.
        folder = new File(dir, "server" + dir.list().length);
        server = new Server(folder, version, placeholderApi, titleApi);
        // Loads the compiled classes, so the plugin must be built before the tests run.
        server.loadPlugin(new File("target/classes"));
        return server;
    }

    Server start(String version) throws Exception {
        // By default PlaceholderAPI is present and TitleAPI is absent.
        return start(version, true, false);
    }

    void join(String name, String... permissions) {
        server.join(name, Arrays.asList(permissions), false);
    }

    /**
     * Searches only the current server's log, so lines from earlier servers in the same test never
     * match.
     */
    boolean saw(String text) {
        return server.log.stream().anyMatch(line -> line.contains(text));
    }

    void set(String path, Object value) {
        // Changes the running plugin's config in memory only; the plugin reads it on its next
        // event, but saved shows it only once the plugin writes the file.
        JoinMessagesGUI.getPlugin(JoinMessagesGUI.class).getConfig().set(path, value);
    }

    Object saved(String path) {
        // Reads config.yml anew from disk, so it shows only what the plugin has saved so far.
        return new FileConfiguration(new File(folder, "plugins/JoinMessagesGUI/config.yml"), null).get(path);
    }

    String menu(String player) {
        // Null while no menu is open, for example while the plugin waits for a typed chat line.
        return server.getPlayer(player).getOpenInventory() == null ? null : server.getPlayer(player).getOpenInventory().getTitle();
    }

    ItemStack item(String player, int slot) {
        return server.getPlayer(player).getOpenInventory().getTopInventory().getItem(slot);
    }

    void click(String player, int slot, ClickType click) {
        server.click(player, slot, click, false);
    }

    /** Opens the main menu for an admin, then the menu at that slot. */
    void open(int slot) {
        join("Admin", "joinmessagesgui.admin");
        server.chat("Admin", "/joinleave");
        // Slot 28 of the main menu opens the groups menu and slot 34 opens the settings menu.
        click("Admin", slot, ClickType.LEFT);
    }

    @Test
    void enablingNeedsPlaceholderApiAndTitleApiBelow1_11() throws Exception {
        start("1.12.2");
        assertTrue(saw("JoinMessagesGUI plugin has been enabled!"));
        assertEquals("&a+ &7| &6[VIP] &f%player_displayname%", saved("groups.vip.joinmessage"));
        // Without PlaceholderAPI the plugin disables itself before it writes any config, so no
        // config.yml appears in the new folder.
        start("1.12.2", false, false);
        assertTrue(saw("JoinMessagesGUI require PlaceholderAPI to work!"));
        assertTrue(saw("JoinMessagesGUI plugin has been disabled!"));
        assertFalse(new File(folder, "plugins/JoinMessagesGUI/config.yml").exists());
        // On 1.10.2 TitleAPI is required as well; it is absent by default.
        start("1.10.2");
        assertTrue(saw("you need to have TitleAPI installed!"));
        assertTrue(saw("JoinMessagesGUI plugin has been disabled!"));
        assertFalse(new File(folder, "plugins/JoinMessagesGUI/config.yml").exists());
        start("1.10.2", true, true);
        assertTrue(saw("JoinMessagesGUI plugin has been enabled!"));
    }

    @Test
    void updateCheckAgainstTheSpigotApi() throws Exception {
        start("1.12.2");
        assertTrue(saw("JoinMessagesGUI plugin cannot check for updates!"));
        Map<String, String> versions = new HashMap<>();
        versions.put("67345", "2.0");
        // Port 0 lets the system pick a free port; resource 67345 reports 2.0, which differs from
        // the plugin's version, so an update is announced.
        HttpServer api = SpigotApi.start(0, versions);
        System.setProperty("spigot.api", "http://127.0.0.1:" + api.getAddress().getPort());
        try {
            start("1.12.2");
            assertTrue(saw("JoinMessagesGUI plugin can be updated!"));
            join("Admin", "joinmessagesgui.updatemessages");
            join("Guest");
            // The update notice reaches only the player who has the updatemessages permission.
            assertTrue(saw("[to Admin] " + "\u00a7a\u00a7l---"));
            assertFalse(saw("[to Guest] " + "\u00a7a\u00a7l---"));
            versions.put("67345", "1.0");
            // Now the reported version is 1.0; the test expects this to match the plugin's own
            // version, so neither an update line nor a failure line is logged.
            start("1.12.2");
            assertFalse(server.log.stream().anyMatch(line -> line.contains("can be updated") || line.contains("cannot check")));
        } finally {
            // Stops the HTTP server even when an assertion fails.
            api.stop(0);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void joinMessagePerGroupAndMethod(String version) throws Exception {
        start(version);
        join("Steve", "joinmessagesgui.group.vip");
        assertTrue(saw("[broadcast] §a+ §7| §6[VIP] §fSteve"));
        join("Nobody");
        assertTrue(saw("[broadcast] §eNobody joined the game"));
        // A player carrying vanished metadata joins without any group message.
        server.join("Ghost", Arrays.asList("joinmessagesgui.group.vip"), true);
        assertFalse(saw("[VIP] §fGhost"));
        set("MessagesMethod", "players");
        // With the players method, each online player is sent the message, including the one who
        // joins, and nothing is broadcast.
        join("Alex", "joinmessagesgui.group.admin");
        assertTrue(saw("[to Steve] §c+ §7| §4[Admin] §fAlex"));
        assertTrue(saw("[to Alex] §c+ §7| §4[Admin] §fAlex"));
        assertFalse(saw("[broadcast] §eAlex"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void titleOnJoin(String version) throws Exception {
        start(version, true, true);
        join("Steve", "joinmessagesgui.group.vip");
        // With TitleAPI present the times are 0 80 0; without it, the second server shows the same
        // title with times 0 80 5.
        assertTrue(saw("[to Steve] title \"§6Welcome, VIP\" subtitle \"§eSteve\" times 0 80 0"));
        start(version);
        join("Steve", "joinmessagesgui.group.vip");
        assertTrue(saw("[to Steve] title \"§6Welcome, VIP\" subtitle \"§eSteve\" times 0 80 5"));
        join("Member", "joinmessagesgui.group.member");
        // The member group has no title, so nothing is sent.
        assertFalse(saw("[to Member] title"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void messageOfTheDay(String version) throws Exception {
        start(version);
        join("Steve");
        // The two MOTD lines arrive as one message joined by a newline, with placeholders filled.
        assertTrue(saw("[to Steve] §6Welcome on the server, §eSteve§6!\n§7Have fun!"));
        set("SendMotd", false);
        join("Alex");
        // With SendMotd false the player is sent nothing at all.
        assertFalse(saw("[to Alex]"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void leaveMessage(String version) throws Exception {
        start(version);
        join("Steve", "joinmessagesgui.group.vip");
        join("Alex", "joinmessagesgui.group.vip");
        server.join("Ghost", Arrays.asList("joinmessagesgui.group.vip"), true);
        server.quit("Steve");
        assertTrue(saw("[broadcast] §c- §7| §6[VIP] §fSteve"));
        // A vanished player also leaves without a group message.
        server.quit("Ghost");
        assertFalse(saw("[VIP] §fGhost"));
        join("Bob");
        set("MessagesMethod", "players");
        server.quit("Alex");
        // Under the players method, Bob, who is still online, gets the leave line, and the default
        // quit line is not broadcast.
        assertTrue(saw("[to Bob] §c- §7| §6[VIP] §fAlex"));
        assertFalse(saw("[broadcast] §eAlex left"));
    }

    @Test
    void joinleaveOpensTheMainMenuForPlayersOnly() throws Exception {
        start("1.12.2");
        server.command(server.getConsoleSender(), "joinleave");
        // The console gets the players-only refusal.
        assertTrue(saw("[console] §9[§eJoinMessagesGUI§9]§c Only players can use this command!"));
        join("Admin", "joinmessagesgui.admin");
        server.chat("Admin", "/joinleave");
        assertEquals("JoinMessagesGUI", menu("Admin"));
        assertEquals(Material.BOOKSHELF, item("Admin", 28).getType());
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void groupsMenu(String version) throws Exception {
        start(version);
        open(28);
        assertEquals("JoinMessagesGUI >> Groups", menu("Admin"));
        assertEquals("§2admin", item("Admin", 10).getItemMeta().getDisplayName());
        // The stack size of each group's item follows its priority: vip shows 2 and member shows
        // 3.
        assertEquals(2, item("Admin", 11).getAmount());
        assertEquals(3, item("Admin", 12).getAmount());
        click("Admin", 12, ClickType.LEFT);
        assertEquals("Groups >> member", menu("Admin"));
        click("Admin", 49, ClickType.LEFT);
        // Slot 52 asks for a new group name in chat; typing cancel creates nothing, so three
        // groups remain.
        click("Admin", 52, ClickType.LEFT);
        server.chat("Admin", "cancel");
        assertEquals(3, ((Map<?, ?>) saved("groups")).size());
        server.chat("Admin", "/joinleave");
        click("Admin", 28, ClickType.LEFT);
        click("Admin", 52, ClickType.LEFT);
        // A new group gets GRASS as its item and a default join message, and the typed name is not
        // broadcast as chat.
        server.chat("Admin", "builders");
        assertEquals("GRASS", saved("groups.builders.item"));
        assertEquals("&a+ &7| &f%player_displayname%", saved("groups.builders.joinmessage"));
        assertFalse(saw("<Admin>"));
        // Adds 26 groups, g0 to g25, to the live config, so the groups list spans several pages.
        for (int i = 0; i < 26; i++) {
            set("groups.g" + i + ".priority", 10 + i);
            set("groups.g" + i + ".item", "ARROW");
            set("groups.g" + i + ".joinmessage", "+");
            set("groups.g" + i + ".leavemessage", "-");
        }
        // Slot 50 turns to the next page, 48 to the previous one, and 49 goes back to the main
        // menu.
        click("Admin", 50, ClickType.LEFT);
        assertEquals("§2g25", item("Admin", 11).getItemMeta().getDisplayName());
        click("Admin", 50, ClickType.LEFT);
        assertEquals("§2g23", item("Admin", 43).getItemMeta().getDisplayName());
        click("Admin", 48, ClickType.LEFT);
        assertEquals("§2g25", item("Admin", 11).getItemMeta().getDisplayName());
        click("Admin", 49, ClickType.LEFT);
        assertEquals("JoinMessagesGUI", menu("Admin"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void groupEditor(String version) throws Exception {
        start(version);
        open(28);
        // Slot 11 of the groups menu is vip.
        click("Admin", 11, ClickType.LEFT);
        String[][] edits = {{"16", "LEFT", "joinmessage"}, {"16", "RIGHT", "leavemessage"}, {"28", "LEFT", "title.title"}, {"28", "RIGHT", "title.subtitle"}};
        for (String[] edit : edits) {
            click("Admin", Integer.parseInt(edit[0]), ClickType.valueOf(edit[1]));
            // Each of these clicks closes the menu and waits for chat; the typed text is saved
            // under that key and the vip editor opens again.
            assertNull(menu("Admin"));
            server.chat("Admin", "new " + edit[2]);
            assertEquals("new " + edit[2], saved("groups.vip." + edit[2]));
            assertEquals("Groups >> vip", menu("Admin"));
        }
        // A middle click on the title slot turns the title off.
        click("Admin", 28, ClickType.MIDDLE);
        assertEquals(false, saved("groups.vip.title.enabled"));
        // A left click on slot 40 raises priority from 2 to 3; two right clicks lower it to 1.
        click("Admin", 40, ClickType.LEFT);
        assertEquals(3, saved("groups.vip.priority"));
        click("Admin", 40, ClickType.RIGHT);
        click("Admin", 40, ClickType.RIGHT);
        assertEquals(1, saved("groups.vip.priority"));
        server.give("Admin", 0, Material.DIAMOND);
        // A click on a slot of the admin's own inventory makes that item the group's item.
        server.click("Admin", 0, ClickType.LEFT, true);
        assertEquals("DIAMOND", saved("groups.vip.item"));
        server.give("Admin", 34, Material.EMERALD);
        server.click("Admin", 34, ClickType.DOUBLE_CLICK, true);
        assertEquals("EMERALD", saved("groups.vip.item"));
        // A single left click on slot 34 of the menu keeps the editor open; only a double click
        // deletes the group and returns to the list.
        click("Admin", 34, ClickType.LEFT);
        assertEquals("Groups >> vip", menu("Admin"));
        click("Admin", 34, ClickType.DOUBLE_CLICK);
        assertNull(saved("groups.vip"));
        assertEquals("JoinMessagesGUI >> Groups", menu("Admin"));
        // Slot 10 is the admin group; slot 49 of an editor goes back to the groups list.
        click("Admin", 10, ClickType.LEFT);
        click("Admin", 49, ClickType.LEFT);
        assertEquals("JoinMessagesGUI >> Groups", menu("Admin"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void settingsMenu(String version) throws Exception {
        start(version);
        open(34);
        assertEquals("JoinMessagesGUI >> Settings", menu("Admin"));
        // Slot 19 switches MessagesMethod between players and default.
        click("Admin", 19, ClickType.LEFT);
        assertEquals("players", saved("MessagesMethod"));
        click("Admin", 19, ClickType.LEFT);
        assertEquals("default", saved("MessagesMethod"));
        click("Admin", 25, ClickType.MIDDLE);
        assertEquals(false, saved("SendMotd"));
        // A left click on slot 25 replaces the last MOTD line with the typed text; shift-left
        // appends a typed line.
        click("Admin", 25, ClickType.LEFT);
        server.chat("Admin", "edited");
        click("Admin", 25, ClickType.SHIFT_LEFT);
        server.chat("Admin", "added");
        // A right click in the admin's own inventory changes nothing, so the list still holds
        // three lines.
        server.click("Admin", 25, ClickType.RIGHT, true);
        assertEquals(Arrays.asList("&6Welcome on the server, &e%player_name%&6!", "edited", "added"), saved("Motd"));
        // A right click on slot 25 of the menu removes the last line.
        click("Admin", 25, ClickType.RIGHT);
        assertEquals(Arrays.asList("&6Welcome on the server, &e%player_name%&6!", "edited"), saved("Motd"));
        click("Admin", 25, ClickType.RIGHT);
        click("Admin", 25, ClickType.RIGHT);
        // After two more removals the list is empty, and a left click then leaves the settings
        // menu open instead of asking for a line.
        click("Admin", 25, ClickType.LEFT);
        assertEquals("JoinMessagesGUI >> Settings", menu("Admin"));
        click("Admin", 49, ClickType.LEFT);
        assertEquals("JoinMessagesGUI", menu("Admin"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.12.2", "1.14.4"})
    void firstGroupInPriorityOrderWins(String version) throws Exception {
        start(version);
        set("groups.admin.priority", 20);
        set("groups.vip.priority", 10);
        // The lower priority number wins: vip at 10 beats admin at 20.
        join("Both", "joinmessagesgui.group.admin", "joinmessagesgui.group.vip");
        assertTrue(saw("[broadcast] §a+ §7| §6[VIP] §fBoth"));
        set("groups.vip.priority", 20);
        // When both groups have priority 20, the admin group is chosen.
        join("Again", "joinmessagesgui.group.admin", "joinmessagesgui.group.vip");
        assertTrue(saw("[broadcast] §c+ §7| §4[Admin] §fAgain"));
        join("VipOnly", "joinmessagesgui.group.vip");
        assertTrue(saw("[broadcast] §a+ §7| §6[VIP] §fVipOnly"));
    }
}
