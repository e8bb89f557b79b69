/*
 * Stand-in for the Bukkit API: a YAML configuration read and written with SnakeYAML. A dotted path
 * is a nested section: "PlayerKills.steve" is PlayerKills: {steve: 3}.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();
	private Map<String, Object> values = new LinkedHashMap<>();

	public void addDefault(String path, Object value){
		defaults.put(path, value);
	}

	public FileConfigurationOptions options(){
		return options;
	}

	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int i = 0; i < keys.length - 1; i++){
			if (!(section.get(keys[i]) instanceof Map)){
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>)section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	private Object stored(String path){
		Object value = values;
		for (String key : path.split("\\.")){
			value = value instanceof Map ? ((Map<?, ?>)value).get(key) : null;
		}
		return value;
	}

	/** The stored value, else the default added for the path, else null. */
	private Object get(String path){
		Object value = stored(path);
		return value != null ? value : defaults.get(path);
	}

	public boolean contains(String path){
		return get(path) != null;
	}

	public String getString(String path){
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	public int getInt(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number)value).intValue() : 0;
	}

	public double getDouble(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number)value).doubleValue() : 0.0;
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}

	/** Replaces the stored values with the file's; a missing file leaves none. */
	public void load(File file) throws IOException {
		// Bukkit's load throws FileNotFoundException for a missing file; this stub instead ends
		// with no stored values, so only added defaults answer.
		values = new LinkedHashMap<>();
		if (file.exists()){
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)){
				Map<String, Object> loaded = new Yaml().load(reader);
				if (loaded != null){
					values = loaded;
				}
			}
		}
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults()){
			defaults.forEach((path, value) -> {
				if (stored(path) == null){
					set(path, value);
				}
			});
		}
		file.getParentFile().mkdirs();
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)){
			new Yaml(dumperOptions).dump(values, writer);
		}
	}
}
