package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI: fills %player_name% and %player_displayname% from the player and
 * leaves any other placeholder as it is.
 */
public class PlaceholderAPI {
    public static String setPlaceholders(Player player, String text) {
        return text == null ? null : text.replace("%player_name%", player.getName()).replace("%player_displayname%", player.getDisplayName());
    }
}
