/*
 * Plugin entry point that fills in configuration defaults for messages, reward amounts, the server
 * name and the on-kill command, then creates the kill listener. It also handles the Stats,
 * SetMoneyReward, SetMoneyRewardVIP, SetMoneyRewardMVP and KRReload commands. The configuration
 * returned by getConfig is the state shared with the listener: commands change reward amounts
 * there, and the listener's counters are read back by Stats. The listener exists only after
 * onEnable has run.
 */
package com.QuareTia;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{
	public Permission admin = new Permission("KillReward.admin");
	public Permission reload = new Permission("KillReward.reload");
	public Permission VIP = new Permission("KillReward.VIP");
	public Permission MVP = new Permission("KillReward.MVP");
	@Override
	public void onEnable(){
        //Creating config file
		
		this.getConfig().addDefault("noPermission", "&cYou Do Not Have Permission!");
		// With copyDefaults(true), saving writes any key missing from config.yml with its default,
		// while values already in the file are kept.
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("KilledMessage", "&cYou have been killed by <Killer>");
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("KillerMessage", "&6You Have Killed <Killed> and received &a$<Money>");
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("VIPKillerMessage", "&6You Have Killed <Killed> and received &a$<MoneyVIP>");
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("MVPKillerMessage", "&6You Have Killed <Killed> and received &a$<MoneyMVP>");
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("MoneyRewarded", 10.0D);
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("MoneyRewardedVIP", 50.0D);
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("MoneyRewardedMVP", 100.0D);
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("ServerName", "&a&lServerName");
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("CommandOnKillEnabled", false);
		getConfig().options().copyDefaults(true);
		this.getConfig().addDefault("CommandOnKill", "say Command Goes Here In The Config.yml");
		getConfig().options().copyDefaults(true);
    	// The listener registers itself in its constructor, so no reference needs to be kept here.
    	new ListenerClass(this);
    	// Saving after adding the defaults creates config.yml on the first start and adds newly
    	// introduced keys on later starts.
    	this.saveConfig();
    	this.getDescription();
    }
	
	@Override
	public void onDisable(){
        //Saving the config
    	this.saveConfig();
    	this.getDescription();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		FileConfiguration config = this.getConfig();
		// Null for the console; every branch below dereferences player only after confirming the
		// sender is a Player.
		Player player = (sender instanceof Player) ? (Player)sender : null;
		double MoneyToString = this.getConfig().getDouble("MoneyRewarded");
		String noPermission = this.getConfig().getString("noPermission");
        // The permission-denied template supports the <Player> and <Money> placeholders, with
        // <Money> being the base reward.
        noPermission = noPermission.replaceAll("<Player>", sender.getName());
        noPermission = noPermission.replaceAll("<player>", sender.getName());
        noPermission = noPermission.replaceAll("<Money>", Double.toString(MoneyToString));
        noPermission = noPermission.replaceAll("<money>", Double.toString(MoneyToString));
        noPermission = ChatColor.translateAlternateColorCodes('&', noPermission);
		String ServerName = this.getConfig().getString("ServerName");
		ServerName = ChatColor.translateAlternateColorCodes('&', ServerName);
        // Each command name is checked in its own if statement rather than an else-if chain; only
        // the matching block does anything.
        if (cmd.getName().equalsIgnoreCase("Stats")) {
            if ((sender instanceof Player)) {
            	String path = "PlayerKills." + player.getName().toLowerCase();
            	String path2 = "PlayerDeaths." + player.getName().toLowerCase();
            	// Missing keys read as 0, so a player with no recorded kills or deaths sees zeros.
            	int totalKills = config.getInt(path);
            	int totalDeaths = config.getInt(path2);
            	double kdr = 0;
            	// With zero deaths the ratio is shown as 0 to avoid dividing by zero; otherwise, 7
            	// kills and 2 deaths give 7.0 / 2.0 = 3.5.
            	if (config.getInt("PlayerDeaths." + player.getName().toLowerCase()) == 0) {
            		kdr = 0;
            	} else {
					kdr = config.getDouble("PlayerKills." + player.getName().toLowerCase())/config.getDouble("PlayerDeaths." + player.getName().toLowerCase());
            	}
            	player.sendMessage(ServerName);
				player.sendMessage(ChatColor.GOLD + "Stats----------------------------------");
				player.sendMessage(ChatColor.GREEN + "You Have Killed " + totalKills + " Players!");
				player.sendMessage(ChatColor.RED + "You Have Died " + totalDeaths + " Times!");
				player.sendMessage(ChatColor.GREEN + "You Kill To Death Reatio Is " + kdr);
				player.sendMessage(ChatColor.GOLD + "---------------------------------------");
            	
            	
            } else {
            	// A non-player sender gets no direct reply; this text is dispatched as a console
            	// command instead.
            	String NotPossible = "/say You Have To Run This Command As A Player";
            	Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), NotPossible);
            }
          }
        // Requires the KillReward.admin node and exactly one argument.
        if ((cmd.getName().equalsIgnoreCase("SetMoneyReward")) && ((sender instanceof Player))) {
          if (player.hasPermission("KillReward.admin")) {
            if (args.length == 1) {
            	// A non-numeric argument makes parseDouble throw NumberFormatException before
            	// anything is stored.
            	double money = Double.parseDouble(args[0]);
              config.set("MoneyRewarded", money);
              // The value is saved and then reloaded, so memory matches the file; the listener
              // uses the new amount on the next kill.
              saveConfig();
              // Echoes the argument as typed, so "5" is shown as $5 although 5.0 is stored.
              player.sendMessage(ChatColor.GOLD + "You Have Successfully Set The Money Reward To " + ChatColor.GREEN + "$" + args[0]);
              player.sendMessage(ChatColor.YELLOW + "Reloading The Config...");
              reloadConfig();
              player.sendMessage(ChatColor.GREEN + "Config Has Reloaded!");
            }
            else {
              player.sendMessage(ChatColor.RED + "Please Type In a Number");
            }
          }
          else
          {
            player.sendMessage(noPermission);
          }
        } 
        else if (cmd.getName().equalsIgnoreCase("SetMoneyReward"))
        {
        	String NotPossible = "/say You Have To Run This Command As A Player";
        	Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), NotPossible);
        }
        if ((cmd.getName().equalsIgnoreCase("SetMoneyRewardVIP")) && ((sender instanceof Player))) {
            if (player.hasPermission("KillReward.admin")) {
              if (args.length == 1) {
            	  double money = Double.parseDouble(args[0]);
                // Same flow as SetMoneyReward, but it writes the VIP amount paid to holders of
                // KillReward.VIP.
                config.set("MoneyRewardedVIP", money);
                saveConfig();
                player.sendMessage(ChatColor.GOLD + "You Have Successfully Set The VIP Money Reward To " + ChatColor.GREEN + "$" + args[0]);
                player.sendMessage(ChatColor.YELLOW + "Reloading The Config...");
                reloadConfig();
                player.sendMessage(ChatColor.GREEN + "Config Has Reloaded!");
              }
              else {
                player.sendMessage(ChatColor.RED + "Please Type In a Number");
              }
            }
            else
            {
              player.sendMessage(noPermission);
            }
          } 
          else if (cmd.getName().equalsIgnoreCase("SetMoneyRewardVIP"))
          {
          	String NotPossible = "/say You Have To Run This Command As A Player";
          	Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), NotPossible);
          }
        if ((cmd.getName().equalsIgnoreCase("SetMoneyRewardMVP")) && ((sender instanceof Player))) {
            if (player.hasPermission("KillReward.admin")) {
              if (args.length == 1) {
            	  double money = Double.parseDouble(args[0]);
                // Same flow, but it writes the amount paid to killers who have KillReward.MVP and
                // not KillReward.VIP.
                config.set("MoneyRewardedMVP", money);
                saveConfig();
                player.sendMessage(ChatColor.GOLD + "You Have Successfully Set The MVP Money Reward To " + ChatColor.GREEN + "$" + args[0]);
                player.sendMessage(ChatColor.YELLOW + "Reloading The Config...");
                reloadConfig();
                player.sendMessage(ChatColor.GREEN + "Config Has Reloaded!");
              }
              else {
                player.sendMessage(ChatColor.RED + "Please Type In a Number");
              }
            }
            else
            {
              player.sendMessage(noPermission);
            }
          } 
          else if (cmd.getName().equalsIgnoreCase("SetMoneyRewardMVP"))
          {
          	String NotPossible = "/say You Have To Run This Command As A Player";
          	Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), NotPossible);
          }
        if ((cmd.getName().equalsIgnoreCase("KRReload")) && ((sender instanceof Player))) {
          // Holding either the reload or the admin node is enough.
          if ((!player.hasPermission("KillReward.reload")) && (!player.hasPermission("KillReward.admin"))) {
            player.sendMessage(noPermission);
          } else {
            // Re-reads config.yml and replaces the in-memory values; the listener sees them on its
            // next getConfig call.
            reloadConfig();
            player.sendMessage(ChatColor.GREEN + "Kill Reward Config Has Been Reloaded");
          }
        } 
        else if (cmd.getName().equalsIgnoreCase("KRReload"))
        {
        	String NotPossible = "/say You Have To Run This Command As A Player";
        	Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), NotPossible);
        }
		// This is the only return, so every command reports success and Bukkit never shows the
		// usage text.
		return true;
	}
}
