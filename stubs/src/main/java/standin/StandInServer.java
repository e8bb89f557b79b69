/*
 * Stand-in for the game server that hosts Bukkit plug-ins: it loads each plug-in jar in plugins/,
 * reads console lines from standard input and plays the players, the permissions plug-in and the
 * economy plug-in (eco give) that the plug-ins count on.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, OnlinePlayer> players = new HashMap<>();
	private final Map<String, Double> balances = new HashMap<>();
	private final CommandSender console = new CommandSender(){
		public String getName(){
			return "CONSOLE";
		}

		public void sendMessage(String message){
			out.println(message);
		}
	};

	/** A server whose folder holds plugins/ and whose output goes to out. */
	public StandInServer(File folder, PrintStream out){
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	/** Runs in the server folder: loads plugins/*.jar, then reads console lines until stop. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars){
			server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()){
			server.handle(line);
		}
		server.stop();
	}

	/** Loads the plug-in whose plugin.yml and classes the loader holds, and enables it. */
	public JavaPlugin enable(ClassLoader loader) throws IOException, ReflectiveOperationException {
		PluginDescriptionFile description;
		try (InputStream stream = loader.getResourceAsStream("plugin.yml")){
			description = new PluginDescriptionFile(stream);
		}
		JavaPlugin plugin = (JavaPlugin)Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
		out.println("Enabled " + description.getName());
		return plugin;
	}

	public void stop(){
		for (JavaPlugin plugin : plugins){
			plugin.onDisable();
		}
	}

	/** One console line: join, perm, kill, as, or else a console command. */
	public void handle(String line){
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].equals("join")){
				OnlinePlayer player = player(words[1]);
				Path known = folder.toPath().resolve("players.txt");
				player.playedBefore = Files.exists(known) && Files.readAllLines(known).contains(player.getName());
				out.println(player.getName() + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(player));
				if (!player.playedBefore){
					Files.writeString(known, player.getName() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
			} else if (words[0].equals("perm")){
				player(words[1]).permissions.add(words[2].toLowerCase());
			} else if (words[0].equals("kill")){
				OnlinePlayer victim = player(words[1]);
				victim.killer = words.length > 2 ? player(words[2]) : null;
				pluginManager.callEvent(new EntityDeathEvent(victim));
			} else if (words[0].equals("as")){
				dispatchCommand(player(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
			} else if (!words[0].isEmpty()){
				dispatchCommand(console, line.trim());
			}
		} catch (Exception e){
			out.println("Error in '" + line + "': " + e);
		}
	}

	private OnlinePlayer player(String name){
		return players.computeIfAbsent(name, OnlinePlayer::new);
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine){
		// Unlike a Bukkit server, every dispatched line is printed first with its sender's name.
		out.println((sender == console ? "console" : sender.getName()) + ": " + commandLine);
		String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (JavaPlugin plugin : plugins){
			for (String name : plugin.getDescription().getCommands().keySet()){
				// Only command names from plugin.yml match here; Bukkit also matches their aliases
				// and a plugin-name prefix.
				if (name.equalsIgnoreCase(words[0])){
					// A false result is returned as is, whereas Bukkit also sends the command's
					// usage message.
					return plugin.onCommand(sender, new Command(name), words[0], args);
				}
			}
		}
		if (words[0].equalsIgnoreCase("say")){
			out.println("[Server] " + String.join(" ", args));
		} else if (words[0].equalsIgnoreCase("eco") && args.length == 3 && args[0].equalsIgnoreCase("give")){
			out.println(args[1] + " now has $" + balances.merge(args[1], Double.parseDouble(args[2]), Double::sum));
		} else {
			out.println("Unknown command");
			return false;
		}
		return true;
	}

	@Override
	public PluginManager getPluginManager(){
		return pluginManager;
	}

	@Override
	public CommandSender getConsoleSender(){
		return console;
	}

	/** A player, made on first mention. */
	private class OnlinePlayer implements Player {
		private final String name;
		private final Set<String> permissions = new HashSet<>();
		private boolean playedBefore;
		private Player killer;

		OnlinePlayer(String name){
			this.name = name;
		}

		public String getName(){
			return name;
		}

		public void sendMessage(String message){
			out.println("[" + name + "] " + message);
		}

		public boolean hasPermission(String node){
			// Only nodes added by "perm" lines count here; Bukkit also grants permissions through
			// op status and permission defaults.
			return permissions.contains(node.toLowerCase());
		}

		public boolean hasPlayedBefore(){
			return playedBefore;
		}

		public Player getKiller(){
			return killer;
		}
	}
}
