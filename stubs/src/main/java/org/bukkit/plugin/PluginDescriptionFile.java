/* Stand-in for the Bukkit API: what a plug-in's plugin.yml says. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name;
	private final String main;
	private final Map<String, Map<String, Object>> commands;

	public PluginDescriptionFile(InputStream stream){
		Map<String, Object> yaml = new Yaml().load(stream);
		// A missing name here gives the text null, where Bukkit throws
		// InvalidDescriptionException.
		name = String.valueOf(yaml.get("name"));
		main = String.valueOf(yaml.get("main"));
		Object given = yaml.get("commands");
		commands = given == null ? new LinkedHashMap<>() : (Map<String, Map<String, Object>>)given;
	}

	public String getName(){
		return name;
	}

	public String getMain(){
		return main;
	}

	public Map<String, Map<String, Object>> getCommands(){
		return commands;
	}
}
