/* Stand-in for the Bukkit API: the options of a FileConfiguration. */
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private boolean copyDefaults;

	/** With true, saving writes each default that the file lacks. */
	public FileConfigurationOptions copyDefaults(boolean value){
		copyDefaults = value;
		return this;
	}

	public boolean copyDefaults(){
		return copyDefaults;
	}
}
