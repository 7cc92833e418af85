package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.metadata.MetadataValue;

/**
 * Stand-in for an online player: what is sent to them is printed, and permissions are the ones
 * given at join.
 */
public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Set<String> permissions;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final Inventory inventory = new Inventory(InventoryType.PLAYER, 36, "container.inventory");
    private InventoryView view;

    public Player(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * Only the names given at join count here, while Bukkit also grants a permission that is not
     * set by its default, such as to operators.
     */
    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle) {
        sendTitle(title, subtitle, 10, 70, 20);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[to " + name + "] title \"" + title + "\" subtitle \"" + subtitle + "\" times " + fadeIn + " " + stay + " " + fadeOut);
    }

    public List<MetadataValue> getMetadata(String key) {
        return metadata.getOrDefault(key, Collections.<MetadataValue>emptyList());
    }

    /**
     * Each call appends, so repeated sets pile up, while Bukkit keeps one value for each owning
     * plugin and replaces it.
     */
    public void setMetadata(String key, MetadataValue value) {
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The open menu, or null when none is open.
     */
    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openInventory(Inventory menu) {
        view = new InventoryView(menu);
        server.print("[to " + name + "] menu \"" + menu.getName() + "\" size " + menu.getSize());
        for (int slot = 0; slot < menu.getSize(); slot++) {
            if (menu.getItem(slot) != null) {
                server.print("    " + slot + ": " + menu.getItem(slot));
            }
        }
        return view;
    }

    public void closeInventory() {
        if (view != null) {
            server.print("[to " + name + "] menu \"" + view.getTitle() + "\" closed");
            view = null;
        }
    }
}
