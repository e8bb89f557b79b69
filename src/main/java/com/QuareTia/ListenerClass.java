/*
 * Rewards player-versus-player kills and keeps per-player kill and death tallies in the plugin's
 * shared configuration. The constructor registers the listener and keeps the plugin, so both
 * handlers read and write the same configuration through it. When a player kills a player, kill
 * fills the configured message templates, pays the killer with a console "eco give" command whose
 * amount depends on permissions, increments counters stored under lowercase-name keys and saves.
 * When CommandOnKillEnabled is true, kill then runs one configured console command. join seeds
 * both counters at zero for first-time players.
 */
package com.QuareTia;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;

public class ListenerClass implements Listener {
	public Permission VIP = new Permission("KillReward.VIP");
	public Permission MVP = new Permission("KillReward.MVP");
	/**
	 * Plugin instance that supplies getConfig and saveConfig, assigned in the constructor.
	 */
	main configGetter;
    /**
     * Constructing this object is enough to make both handlers receive events, so the plugin only
     * needs to create it once.
     */
    public ListenerClass(main plugin){plugin.getServer().getPluginManager().registerEvents(this, plugin); this.configGetter = plugin;}
    
    @EventHandler
    public void kill(final EntityDeathEvent e){
    	LivingEntity entity = e.getEntity();
        // getKiller returns null when no player caused the death; the instanceof test below is
        // false for null, so that case is skipped.
        Player killer = e.getEntity().getKiller();

        // Only deaths where a player killed a player get messages, payment and counter updates;
        // mob and environment deaths fall through to the command check, which applies the same
        // test.
        if ((killer instanceof Player) && (entity instanceof Player)) {
            final Player Killer = killer;
            final Player Killed = (Player)entity;
    		// The three amounts are read on each event, so changes from the set commands or a
    		// reload apply from the next kill.
    		double MoneyToString = this.configGetter.getConfig().getDouble("MoneyRewarded");
    		final double MoneyToStringVIP = this.configGetter.getConfig().getDouble("MoneyRewardedVIP");
    		final double MoneyToStringMVP = this.configGetter.getConfig().getDouble("MoneyRewardedMVP");
    		String KillerMessage = this.configGetter.getConfig().getString("KillerMessage");
            // Every placeholder is replaced in both its capitalised and lowercase spelling; for
            // example, "&6You Have Killed <Killed> and received &a$<Money>" with victim Steve and
            // MoneyRewarded 10.0 becomes "&6You Have Killed Steve and received &a$10.0".
            KillerMessage = KillerMessage.replaceAll("<Killer>", Killer.getName());
            KillerMessage = KillerMessage.replaceAll("<killer>", Killer.getName());
            KillerMessage = KillerMessage.replaceAll("<Killed>", Killed.getName());
            KillerMessage = KillerMessage.replaceAll("<killed>", Killed.getName());
            KillerMessage = KillerMessage.replaceAll("<Money>", Double.toString(MoneyToString));
            KillerMessage = KillerMessage.replaceAll("<money>", Double.toString(MoneyToString));
            KillerMessage = KillerMessage.replaceAll("<MoneyVIP>", Double.toString(MoneyToStringVIP));
            KillerMessage = KillerMessage.replaceAll("<moneyVIP>", Double.toString(MoneyToStringVIP));
            KillerMessage = KillerMessage.replaceAll("<MoneyMVP>", Double.toString(MoneyToStringMVP));
            KillerMessage = KillerMessage.replaceAll("<moneyMVP>", Double.toString(MoneyToStringMVP));
            // Colour codes are translated after substitution, so '&' codes typed in the template
            // become chat colours.
            KillerMessage = ChatColor.translateAlternateColorCodes('&', KillerMessage);
            // The VIP and MVP texts are built the same way from their own keys; all three killer
            // messages are prepared, but only the one matching the branch below is sent.
            String KillerMessageVIP = this.configGetter.getConfig().getString("VIPKillerMessage");
            KillerMessageVIP = KillerMessageVIP.replaceAll("<Killer>", Killer.getName());
            KillerMessageVIP = KillerMessageVIP.replaceAll("<killer>", Killer.getName());
            KillerMessageVIP = KillerMessageVIP.replaceAll("<Killed>", Killed.getName());
            KillerMessageVIP = KillerMessageVIP.replaceAll("<killed>", Killed.getName());
            KillerMessageVIP = KillerMessageVIP.replaceAll("<Money>", Double.toString(MoneyToString));
            KillerMessageVIP = KillerMessageVIP.replaceAll("<money>", Double.toString(MoneyToString));
            KillerMessageVIP = KillerMessageVIP.replaceAll("<MoneyVIP>", Double.toString(MoneyToStringVIP));
            KillerMessageVIP = KillerMessageVIP.replaceAll("<moneyVIP>", Double.toString(MoneyToStringVIP));
            KillerMessageVIP = KillerMessageVIP.replaceAll("<MoneyMVP>", Double.toString(MoneyToStringMVP));
            KillerMessageVIP = KillerMessageVIP.replaceAll("<moneyMVP>", Double.toString(MoneyToStringMVP));
            KillerMessageVIP = ChatColor.translateAlternateColorCodes('&', KillerMessageVIP);
            String KillerMessageMVP = this.configGetter.getConfig().getString("MVPKillerMessage");
            KillerMessageMVP = KillerMessageMVP.replaceAll("<Killer>", Killer.getName());
            KillerMessageMVP = KillerMessageMVP.replaceAll("<Killed>", Killed.getName());
            KillerMessageMVP = KillerMessageMVP.replaceAll("<Money>", Double.toString(MoneyToString));
            KillerMessageMVP = KillerMessageMVP.replaceAll("<MoneyVIP>", Double.toString(MoneyToStringVIP));
            KillerMessageMVP = KillerMessageMVP.replaceAll("<MoneyMVP>", Double.toString(MoneyToStringMVP));
            KillerMessageMVP = KillerMessageMVP.replaceAll("<killer>", Killer.getName());
            KillerMessageMVP = KillerMessageMVP.replaceAll("<killed>", Killed.getName());
            KillerMessageMVP = KillerMessageMVP.replaceAll("<money>", Double.toString(MoneyToString));
            KillerMessageMVP = KillerMessageMVP.replaceAll("<moneyVIP>", Double.toString(MoneyToStringVIP));
            KillerMessageMVP = KillerMessageMVP.replaceAll("<moneyMVP>", Double.toString(MoneyToStringMVP));
            KillerMessageMVP = ChatColor.translateAlternateColorCodes('&', KillerMessageMVP);
            // The victim's message takes the same placeholders and is sent in every branch.
            String KilledMessage = this.configGetter.getConfig().getString("KilledMessage");
            KilledMessage = KilledMessage.replaceAll("<Killer>", Killer.getName());
            KilledMessage = KilledMessage.replaceAll("<Killed>", Killed.getName());
            KilledMessage = KilledMessage.replaceAll("<Money>", Double.toString(MoneyToString));
            KilledMessage = KilledMessage.replaceAll("<MoneyVIP>", Double.toString(MoneyToStringVIP));
            KilledMessage = KilledMessage.replaceAll("<MoneyMVP>", Double.toString(MoneyToStringMVP));
            KilledMessage = KilledMessage.replaceAll("<killer>", Killer.getName());
            KilledMessage = KilledMessage.replaceAll("<killed>", Killed.getName());
            KilledMessage = KilledMessage.replaceAll("<money>", Double.toString(MoneyToString));
            KilledMessage = KilledMessage.replaceAll("<moneyVIP>", Double.toString(MoneyToStringVIP));
            KilledMessage = KilledMessage.replaceAll("<moneyMVP>", Double.toString(MoneyToStringMVP));
            KilledMessage = ChatColor.translateAlternateColorCodes('&', KilledMessage);

        	int killcount = 0;
        	int deathcount = 0;

        	// Names are lowercased, so "Steve" and "steve" share one counter; join and the Stats
        	// command build the same keys.
        	String path = "PlayerKills." + Killer.getName().toLowerCase();
        	String path2 = "PlayerDeaths." + Killed.getName().toLowerCase();
        	
        	if (this.configGetter.getConfig().contains(path)){
        		killcount = this.configGetter.getConfig().getInt(path);
        		this.configGetter.saveConfig();
        	}
        	if (this.configGetter.getConfig().contains(path2)){
        		deathcount = this.configGetter.getConfig().getInt(path2);
        		this.configGetter.saveConfig();
        	}

            // VIP is tested first, so a killer holding both nodes takes this branch and is paid
            // the VIP amount; for example, MoneyRewardedVIP 50.0 dispatches "eco give Steve 50.0"
            // as the console.
            if (killer.hasPermission("KillReward.VIP"))
            {
              Killer.sendMessage(KillerMessageVIP);
              String command = "eco give " + killer.getName() + " " + this.configGetter.getConfig().getDouble("MoneyRewardedVIP");
              Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
              // getInt returns 0 for a missing key, so a player without a seeded counter is
              // recorded with 1 after the first kill.
              this.configGetter.getConfig().set(path, this.configGetter.getConfig().getInt(path) + 1);
              killcount = this.configGetter.getConfig().getInt(path);
              Killed.sendMessage(KilledMessage);
              this.configGetter.getConfig().set(path2, this.configGetter.getConfig().getInt(path2) + 1);
              deathcount = this.configGetter.getConfig().getInt(path2);
              // Both increments are written to disk immediately after each kill.
              this.configGetter.saveConfig();
            }
            else if (Killer.hasPermission("KillReward.MVP"))
            {
              Killer.sendMessage(KillerMessageMVP);
              String command = "eco give " + killer.getName() + " " + this.configGetter.getConfig().getDouble("MoneyRewardedMVP");
              Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
              this.configGetter.getConfig().set(path, this.configGetter.getConfig().getInt(path) + 1);
              killcount = this.configGetter.getConfig().getInt(path);
              Killed.sendMessage(KilledMessage);
              this.configGetter.getConfig().set(path2, this.configGetter.getConfig().getInt(path2) + 1);
              deathcount = this.configGetter.getConfig().getInt(path2);
              this.configGetter.saveConfig();
            }
            else {
              // Killers with neither node receive the base message and the MoneyRewarded amount.
              Killer.sendMessage(KillerMessage);
              String command = "eco give " + killer.getName() + " " + this.configGetter.getConfig().getDouble("MoneyRewarded");
              Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
              this.configGetter.getConfig().set(path, this.configGetter.getConfig().getInt(path) + 1);
              killcount = this.configGetter.getConfig().getInt(path);
              Killed.sendMessage(KilledMessage);
              this.configGetter.getConfig().set(path2, this.configGetter.getConfig().getInt(path2) + 1);
              deathcount = this.configGetter.getConfig().getInt(path2);
              this.configGetter.saveConfig();
            }
        }
        // Evaluated after the reward block, whatever its outcome, and needs its own player check.
        if(this.configGetter.getConfig().getBoolean("CommandOnKillEnabled")) {
            if ((killer instanceof Player) && (entity instanceof Player)) {
                final Player Killer = killer;
                final Player Killed = (Player)entity;
        		double MoneyToString = this.configGetter.getConfig().getDouble("MoneyRewarded");
        		final double MoneyToStringVIP = this.configGetter.getConfig().getDouble("MoneyRewardedVIP");
        		final double MoneyToStringMVP = this.configGetter.getConfig().getDouble("MoneyRewardedMVP");
        		// Placeholders are filled as in the messages but colour codes are not translated;
        		// for example, "say <Killer> slew <Killed>" becomes "say Steve slew Alex" and runs
        		// with console rights.
        		String CommandOnKill = this.configGetter.getConfig().getString("CommandOnKill");
                CommandOnKill = CommandOnKill.replaceAll("<Killer>", Killer.getName());
                CommandOnKill = CommandOnKill.replaceAll("<Killed>", Killed.getName());
                CommandOnKill = CommandOnKill.replaceAll("<Money>", Double.toString(MoneyToString));
                CommandOnKill = CommandOnKill.replaceAll("<MoneyVIP>", Double.toString(MoneyToStringVIP));
                CommandOnKill = CommandOnKill.replaceAll("<MoneyMVP>", Double.toString(MoneyToStringMVP));
                CommandOnKill = CommandOnKill.replaceAll("<killer>", Killer.getName());
                CommandOnKill = CommandOnKill.replaceAll("<killed>", Killed.getName());
                CommandOnKill = CommandOnKill.replaceAll("<money>", Double.toString(MoneyToString));
                CommandOnKill = CommandOnKill.replaceAll("<moneyVIP>", Double.toString(MoneyToStringVIP));
                CommandOnKill = CommandOnKill.replaceAll("<moneyMVP>", Double.toString(MoneyToStringMVP));
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), CommandOnKill);
        }
       }
    }
    
    @EventHandler
    public void join(PlayerJoinEvent e) {
		Player player = e.getPlayer();
    	// hasPlayedBefore is false only on a player's first join, so returning players keep their
    	// stored counts.
    	if(!e.getPlayer().hasPlayedBefore()) {
    		String path = "PlayerKills." + player.getName().toLowerCase();
    		String path2 = "PlayerDeaths." + player.getName().toLowerCase();
    	this.configGetter.getConfig().set(path, 0);
    	this.configGetter.getConfig().set(path2, 0);
    	// Persists both zero counters so Stats shows 0 rather than relying on getInt defaults.
    	this.configGetter.saveConfig();
    	}
    	
    }
}
