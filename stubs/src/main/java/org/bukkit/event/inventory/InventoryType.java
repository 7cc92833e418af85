package org.bukkit.event.inventory;

/**
 * Stand-in for inventory kinds: a menu, or a player's own inventory.
 */
public enum InventoryType {
    CHEST, PLAYER
}
