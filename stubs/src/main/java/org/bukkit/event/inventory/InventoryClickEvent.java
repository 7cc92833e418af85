package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a click in an open menu view, on the menu or on the player's own inventory.
 */
public class InventoryClickEvent {
    private final Player whoClicked;
    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(Player whoClicked, InventoryView view, Inventory clicked, int slot, ClickType click) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    /**
     * The open menu, whichever inventory was clicked.
     */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    /**
     * The slot's number in the whole view: the menu's slots first, then the player's own, with
     * the hotbar (own slots 0 to 8) last.
     */
    public int getRawSlot() {
        return clicked == view.getTopInventory() ? slot : view.getTopInventory().getSize() + (slot + 27) % 36;
    }

    public ClickType getClick() {
        return click;
    }

    /**
     * The item in the clicked slot, an AIR stack for an empty one.
     */
    public ItemStack getCurrentItem() {
        ItemStack item = clicked.getItem(slot);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    /**
     * The stand-in moves no items on a click, so there is nothing to cancel.
     */
    public void setCancelled(boolean cancelled) {
    }
}
