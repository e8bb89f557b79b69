/* Stand-in for the Bukkit API: the static door to the running server. */
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
	private static Server server;

	private Bukkit(){}

	public static Server getServer(){
		return server;
	}

	/** Called by the server once it starts. */
	public static void setServer(Server server){
		Bukkit.server = server;
	}

	public static CommandSender getConsoleSender(){
		return server.getConsoleSender();
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine){
		return server.dispatchCommand(sender, commandLine);
	}
}
