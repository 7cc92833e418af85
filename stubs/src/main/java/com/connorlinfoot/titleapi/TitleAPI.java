package com.connorlinfoot.titleapi;

import org.bukkit.entity.Player;

/**
 * Stand-in for TitleAPI: shows the title to the player as Player.sendTitle does.
 */
public class TitleAPI {
    public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }
}
