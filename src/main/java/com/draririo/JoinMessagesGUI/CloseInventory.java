/*
 * Defines a Bukkit scheduler task whose run method performs no action.
 */
package com.draririo.JoinMessagesGUI;

import org.bukkit.scheduler.BukkitRunnable;

public class CloseInventory extends BukkitRunnable {

    @Override
    public void run() {
    }
}
