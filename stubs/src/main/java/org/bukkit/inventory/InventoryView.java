package org.bukkit.inventory;

/**
 * Stand-in for the menu a player has open, with its title (as read on 1.14).
 */
public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getName();
    }
}
