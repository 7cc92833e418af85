package org.bukkit.event.inventory;

/**
 * Stand-in for the ways a player clicks a slot.
 */
public enum ClickType {
    LEFT, RIGHT, MIDDLE, SHIFT_LEFT, DOUBLE_CLICK
}
