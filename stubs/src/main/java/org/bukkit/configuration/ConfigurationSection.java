package org.bukkit.configuration;

import java.util.List;

/**
 * Stand-in for the Bukkit API: a section of the configuration, its keys taken as plain names.
 */
public interface ConfigurationSection {

	boolean isConfigurationSection(String path);

	ConfigurationSection createSection(String path);

	ConfigurationSection getConfigurationSection(String path);

	boolean isInt(String path);

	int getInt(String path);

	boolean isList(String path);

	List<String> getStringList(String path);

	void set(String path, Object value);

}
