/*
 * Handles join, quit, menu-click and chat events to show and edit configurable join, leave and
 * welcome messages. On join and quit, the broadcast line is chosen by the highest numbered
 * permission the player holds, then filled with PlaceholderAPI placeholders and '&' colour codes.
 * Clicks in the "JoinLeave GUI" menu toggle settings, page through entries, or store a pending
 * action in RPlayers; the player's next chat line is then applied to the config on the server
 * thread. Right-clicking an entry stores it in DI and opens the "Are you sure?" menu, whose
 * confirm slot deletes it. Each config change is saved at once and followed by GUIs.CreateGUI.
 */
package com.draririo.onJoin.Events;

import com.draririo.onJoin.GUIs.GUIs;
import com.draririo.onJoin.onJoin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class EventsClass implements Listener {
	
	private Plugin plugin = onJoin.getPlugin(onJoin.class);
	GUIs GUIs = new GUIs();
	/**
	 * Pending chat actions per player name, such as "edit-join-3", "edit-welcome" or
	 * "create-leave"; a concurrent map because the async chat handler reads it off the server
	 * thread.
	 */
	private Map <String, String> RPlayers = new ConcurrentHashMap<>();
	/**
	 * Entry awaiting delete confirmation per player name, as "join-N" or "leave-N"; used only from
	 * inventory click handling, which runs on the server thread.
	 */
	private Map <String, String> DI = new HashMap<>();
	
	// Returns the highest number N (from start down to 1) for which the player has perm+N, or 0 if none.
	public int getPerm(Player player, String perm, Integer start){
		// Counts downward so the first match is the highest; with start 3 it checks perm+"3", then
		// "2", then "1".
		for(Integer i = start; i > 0; i--){
		    if(player.hasPermission(perm+i)) return i;
		}
		return 0;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		
		Player player = event.getPlayer();
		
		// Passing null suppresses the server's default join line when DefaultMessage is false.
		if(!plugin.getConfig().getBoolean("DefaultMessage")){
			event.setJoinMessage(null); 
		}
		
		// The list size is the start value, so permission numbers above the number of configured
		// lines are never checked, and each result maps to an existing list index.
		Integer number = getPerm(player, "onJoin.joinmessage.", plugin.getConfig().getList("JoinMessages").size());
		
		if(number != 0){
			List<?> JoinMessages = plugin.getConfig().getList("JoinMessages");
			ArrayList<String> JoinMessagesArray = (ArrayList<String>) JoinMessages;
			
			// Permission number N selects list element N-1; e.g. holding onJoin.joinmessage.2
			// broadcasts the second line.
			plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, JoinMessagesArray.get(number-1))));
			
		}
		
		if(plugin.getConfig().getBoolean("WelcomeMessage")){
			
			// Welcome lines go only to the joining player, not to the whole server.
			List<String> Welcome = (List<String>) plugin.getConfig().getList("Welcome");
			Welcome.forEach(w ->{
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, w)));
			});
		}
		
	}
	
	@EventHandler
	public void onLeave(PlayerQuitEvent event){
		
		Player player = event.getPlayer();
		// Drops any pending chat action so it cannot be applied after the player leaves.
		RPlayers.remove(player.getName());
		
		if(!plugin.getConfig().getBoolean("DefaultMessage")){
			event.setQuitMessage(null); 

		}
		
		// Same permission-to-line rule as on join, using the onJoin.leavemessage. prefix and the
		// LeaveMessages list.
		Integer number = getPerm(player, "onJoin.leavemessage.", plugin.getConfig().getList("LeaveMessages").size());
		
		if(number != 0){
			List<?> LeaveMessages = plugin.getConfig().getList("LeaveMessages");
			ArrayList<String> LeaveMessagesArray = (ArrayList<String>) LeaveMessages;
			
			plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, LeaveMessagesArray.get(number-1))));
			
		}
		
	}
	
	@EventHandler
	public void InventoryClickEvent(InventoryClickEvent event) {
		
		if(event.getInventory().getName().equalsIgnoreCase("JoinLeave GUI")) {
			Player player = (Player) event.getWhoClicked();
			ClickType click = event.getClick();

			// Cancelled before any other check, so items in the menu can never be taken or moved.
			event.setCancelled(true);
			// Only clicks on the menu itself count, not on the player's own inventory or outside
			if(!event.getInventory().equals(event.getClickedInventory())) return;
			if(click.equals(ClickType.LEFT)) {
			
				if(event.getSlot() == 2) {
				
					Boolean w = plugin.getConfig().getBoolean("WelcomeMessage");
				
					plugin.getConfig().set("WelcomeMessage", !w);
					plugin.saveConfig();
				
					GUIs.CreateGUI(player);
				
				}else if(event.getSlot() == 4) {
				
					// b is the 1-based number the new line will get, one past the current Welcome
					// list length.
					Integer b = plugin.getConfig().getList("Welcome").size() + 1;
					RPlayers.put(player.getName(), "edit-welcome");
				
					player.sendMessage(ChatColor.GREEN+"You are adding "+ChatColor.BLUE+b+"th"+ChatColor.GREEN+" Welcome Message line!"+"\n"+"Type "+ChatColor.RED+"cancel"+ChatColor.GREEN+" to cancel!");
					player.closeInventory();
				
				}else if(event.getSlot() == 6) {
				
					Boolean w = plugin.getConfig().getBoolean("DefaultMessage");
				
					plugin.getConfig().set("DefaultMessage", !w);
					plugin.saveConfig();
				
					GUIs.CreateGUI(player);
				
				}else if(event.getCurrentItem().getType() == Material.SLIME_BALL) {
				
					Integer b = null;
					// Join entries fill slots 10-16 and 19-25, which map to numbers 1-14; e.g.
					// slot 10 gives 1 and slot 19 gives 8.
					if(event.getSlot() >= 10 && event.getSlot() <= 16) {
				
						b = event.getSlot() - 9;
					
					}else if(event.getSlot() >= 19 && event.getSlot() <= 25){
					
						b = event.getSlot() - 11;
					}
				
					if(GUIs.page.containsKey(player.getName())) {
				
						// Each page holds 14 entries, so on page 2 slot 10 becomes entry 1 + 14 =
						// 15.
						b = b + ((GUIs.page.get(player.getName()) - 1) * 14);
					}
				
					player.sendMessage(ChatColor.GREEN+"You are editing Join Message"+ChatColor.RED+" #"+b+ChatColor.GREEN+" !"+"\n"+"Type "+ChatColor.RED+"cancel"+ChatColor.GREEN+" to cancel!");
					RPlayers.put(player.getName(), "edit-join-"+b);
				
					player.closeInventory();
				
				}else if(event.getCurrentItem().getType() == Material.SNOW_BALL) {
				
					Integer b = null;
					// Leave entries use slots 28-34 for 1-7 and slots from 37 upward for 8 onward;
					// e.g. slot 37 gives 8.
					if(event.getSlot() >= 28 && event.getSlot() <= 34){
					
						b = event.getSlot() - 27;
				
					}else if(event.getSlot() >= 37 && event.getSlot() <= 46){
				
						b = event.getSlot() - 29;
					}
				
					if(GUIs.page.containsKey(player.getName())) {
					
						b = b + ((GUIs.page.get(player.getName()) - 1) * 14);
					}
				
					player.sendMessage(ChatColor.GREEN+"You are editing Leave Message"+ChatColor.RED+" #"+b+ChatColor.GREEN+" !"+"\n"+"Type "+ChatColor.RED+"cancel"+ChatColor.GREEN+" to cancel!");
					RPlayers.put(player.getName(), "edit-leave-"+b);
				
					player.closeInventory();
				
				}else if(event.getSlot() == 49) {
					
					RPlayers.put(player.getName(), "create-join");
					player.sendMessage(ChatColor.GREEN+"You are creating new Join Message!"+"\n"+"Type "+ChatColor.RED+"cancel"+ChatColor.GREEN+" to cancel!");
					player.closeInventory();
				
				}else if(event.getSlot() == 46) {
				
					// Total pages is the longer list's length over 14, rounded up; with 20 join
					// and 5 leave lines that is ceil(20 / 14.0) = 2.
					Integer i = (int) Math.ceil(Math.max(plugin.getConfig().getList("JoinMessages").size(), plugin.getConfig().getList("LeaveMessages").size()) / 14d);
					Integer pg = null;
				
					if(GUIs.page.containsKey(player.getName())) {
				
						pg = GUIs.page.get(player.getName());
					
						// Going back from page 1 wraps to the last page; a player with no page
						// entry also lands on the last page.
						if(pg == 1) {
						
							GUIs.page.put(player.getName(), i);
						
							GUIs.CreateGUI(player);
						
						}else {
						
							GUIs.page.put(player.getName(), pg - 1);
						
							GUIs.CreateGUI(player);
						
						}
					
					}else {
					
						GUIs.page.put(player.getName(), i);
						GUIs.CreateGUI(player);
					
					}
				
				
				}else if(event.getSlot() == 52) {
				
					Integer i = (int) Math.ceil(Math.max(plugin.getConfig().getList("JoinMessages").size(), plugin.getConfig().getList("LeaveMessages").size()) / 14d);
					Integer pg = null;
				
					if(GUIs.page.containsKey(player.getName())) {
				
						pg = GUIs.page.get(player.getName());
					
						// Going forward from the last page wraps to page 1.
						if(pg == i) {
						
							GUIs.page.put(player.getName(), 1);
						
							GUIs.CreateGUI(player);
						
						}else {
						
							GUIs.page.put(player.getName(), pg + 1);
						
							GUIs.CreateGUI(player);
						
						}
					
					}else {
					
						// A missing page entry counts as page 1, so the next page is 2 unless
						// everything fits on a single page.
						if(i != 1) {
						
							GUIs.page.put(player.getName(), 2);
						
							GUIs.CreateGUI(player);
						
						}
					
					}
				
				}
			}else if(click.equals(ClickType.RIGHT)) {
			
				if(event.getCurrentItem().getType() == Material.SLIME_BALL) {
				
					Integer b = null;
					if(event.getSlot() >= 10 && event.getSlot() <= 16) {
				
						b = event.getSlot() - 9;
				
					}else if(event.getSlot() >= 19 && event.getSlot() <= 25){
				
						b = event.getSlot() - 11;
					}
				
					if(GUIs.page.containsKey(player.getName())) {
				
						b = b + (14 * (GUIs.page.get(player.getName()) - 1));
					}
				
					// The entry number is kept until the confirmation menu's click handler reads
					// it back.
					DI.put(player.getName(), "join-"+b);
				
					GUIs.AreYouSureGUI(player, "join-"+b);
				
				}else if(event.getCurrentItem().getType() == Material.SNOW_BALL) {
				
					Integer b = null;
					if(event.getSlot() >= 28 && event.getSlot() <= 34){
					
						b = event.getSlot() - 27;
					
					}else if(event.getSlot() >= 37 && event.getSlot() <= 46){
				
						b = event.getSlot() - 29;
					}
				
					if(GUIs.page.containsKey(player.getName())) {
				
						b = b + (14 * (GUIs.page.get(player.getName()) - 1));
					}
				
					DI.put(player.getName(), "leave-"+b);
				
					GUIs.AreYouSureGUI(player, "leave-"+b);
				
				}else if(event.getSlot() == 49) {
				
					RPlayers.put(player.getName(), "create-leave");
					player.sendMessage(ChatColor.GREEN+"You are creating new Leave Message!"+"\n"+"Type "+ChatColor.RED+"cancel"+ChatColor.GREEN+" to cancel!");
					player.closeInventory();
				
				}else if(event.getSlot() == 4) {
					
					List<?> J = plugin.getConfig().getList("Welcome");
					// Right-clicking slot 4 removes the last Welcome line; an empty list is left
					// as it is.
					if(J.size() != 0) J.remove(J.size() - 1);
					plugin.getConfig().set("Welcome", J);
					plugin.saveConfig();
					GUIs.CreateGUI(player);
					
				}
			}
		}else if(event.getInventory().getName().equalsIgnoreCase("Are you sure?")) {	
			
			Player player = (Player) event.getWhoClicked();
			ClickType click = event.getClick();
			event.setCancelled(true);
			if(!event.getInventory().equals(event.getClickedInventory())) return;
		
			if(click.equals(ClickType.LEFT)) {
			
				// "join-3" splits into ["join", "3"], so index 1 holds the 1-based entry number.
				String[] MArray = DI.get(player.getName()).split("-");
			
				if(MArray[0].equals("join")) {
				
					if(event.getSlot() == 19) {	
						List<?> J = plugin.getConfig().getList("JoinMessages");
						// Converts to a 0-based index, removing the third join line for "join-3".
						J.remove(Integer.parseInt(MArray[1])-1);
						plugin.getConfig().set("JoinMessages", J);
						plugin.saveConfig();
					
						DI.remove(player.getName());
						GUIs.CreateGUI(player); 
					
					}else if(event.getSlot() == 25){
					
						// Slot 25 only calls CreateGUI and leaves both the list and the DI entry
						// unchanged.
						GUIs.CreateGUI(player);
					
					}
				
				}else if(MArray[0].equals("leave")){
				
					// Slot 19 confirms deleting the leave line; the DI entry is cleared only after
					// the deletion is saved.
					if(event.getSlot() == 19) {	
						List<?> J = plugin.getConfig().getList("LeaveMessages");
						J.remove(Integer.parseInt(MArray[1])-1);
						plugin.getConfig().set("LeaveMessages", J);
						plugin.saveConfig();
					
						DI.remove(player.getName());
						GUIs.CreateGUI(player);
					
					}
					if(event.getSlot() == 25) {
					
						GUIs.CreateGUI(player);
					
					}
				
				}
			
			}
		}
	}
	
	@EventHandler
	public void PlayerChatEvent(AsyncPlayerChatEvent event) {
		
		Player player = event.getPlayer();
		
		if(RPlayers.containsKey(player.getName())) {
			
			// Cancelling keeps the typed reply out of public chat.
			event.setCancelled(true);
			
			// The reply is applied on the server thread, where the config and the menu are safe to use
			plugin.getServer().getScheduler().runTask(plugin, () -> {
			// Checked again because the entry may have been removed, for example on quit, between
			// the chat event and this scheduled task.
			if(!RPlayers.containsKey(player.getName())) return;
			if(event.getMessage().equalsIgnoreCase("cancel")) {
				
				RPlayers.remove(player.getName());
				GUIs.CreateGUI(player);
				
			}else {
				
				// "edit-join-5" splits into ["edit", "join", "5"]; a two-part key such as
				// "edit-welcome" uses only the first two parts.
				String[] MessageArray = RPlayers.get(player.getName()).split("-");
				
				if(MessageArray[0].equals("edit")){
					
					if(MessageArray[1].equals("join")) {
						
						ArrayList<String> J = (ArrayList<String>) plugin.getConfig().getList("JoinMessages");
						// Replaces the existing line at index 4 for entry 5, keeping the list
						// length the same.
						J.set(Integer.parseInt(MessageArray[2])-1, event.getMessage());
				   	 	plugin.getConfig().set("JoinMessages", J);
				   	 	plugin.saveConfig();
					
						RPlayers.remove(player.getName());
						GUIs.CreateGUI(player);
						
					}else if(MessageArray[1].equals("leave")) {
						
						ArrayList<String> J = (ArrayList<String>) plugin.getConfig().getList("LeaveMessages");
						J.set(Integer.parseInt(MessageArray[2])-1, event.getMessage());
				   	 	plugin.getConfig().set("LeaveMessages", J);
				   	 	plugin.saveConfig();
					
						RPlayers.remove(player.getName());
						GUIs.CreateGUI(player);
						
					}else if(MessageArray[1].equals("welcome")) {
						
						ArrayList<String> J = (ArrayList<String>) plugin.getConfig().getList("Welcome");
						// Welcome edits append a new line rather than replace one, matching the
						// "adding" prompt given on slot 4.
						J.add(event.getMessage());
				   	 	plugin.getConfig().set("Welcome", J);
				   	 	plugin.saveConfig();
					
						RPlayers.remove(player.getName());
						GUIs.CreateGUI(player);
						
					}
					
				}else if(MessageArray[0].equals("create")) {
					
					if(MessageArray[1].equals("join")) {
						
						ArrayList<String> J = (ArrayList<String>) plugin.getConfig().getList("JoinMessages");
						// Create actions append the whole chat message as the new last line of the
						// list.
						J.add(event.getMessage());
				   	 	plugin.getConfig().set("JoinMessages", J);
				   	 	plugin.saveConfig();
					
						RPlayers.remove(player.getName());
						GUIs.CreateGUI(player);
						
					}else if(MessageArray[1].equals("leave")) {
						
						ArrayList<String> J = (ArrayList<String>) plugin.getConfig().getList("LeaveMessages");
						J.add(event.getMessage());
				   	 	plugin.getConfig().set("LeaveMessages", J);
				   	 	plugin.saveConfig();
					
						RPlayers.remove(player.getName());
						GUIs.CreateGUI(player);
						
					}
					
				}
			}
			});
			
		}
		
	}
	
}
