package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bukkit API: a section held in a map; a nested map is a nested section.
 */
public class MemorySection implements ConfigurationSection {

	/**
	 * Keys are stored whole, unlike Bukkit, where a dot in a path selects a nested section.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();

	public boolean isConfigurationSection(String path) {
		return values.get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection createSection(String path) {
		MemorySection section = new MemorySection();
		values.put(path, section);
		return section;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return isConfigurationSection(path) ? (ConfigurationSection) values.get(path) : null;
	}

	public boolean isInt(String path) {
		return values.get(path) instanceof Integer;
	}

	public int getInt(String path) {
		return values.get(path) instanceof Number ? ((Number) values.get(path)).intValue() : 0;
	}

	public boolean isList(String path) {
		return values.get(path) instanceof List;
	}

	/**
	 * A new, editable list of the entries as strings; empty when the key holds no list.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (isList(path)) {
			for (Object entry : (List<?>) values.get(path)) {
				list.add(String.valueOf(entry));
			}
		}
		return list;
	}

	/**
	 * A null value is stored here, unlike Bukkit, which removes the key.
	 */
	public void set(String path, Object value) {
		values.put(path, value);
	}

	protected void read(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (entry.getValue() instanceof Map) {
				((MemorySection) createSection(String.valueOf(entry.getKey()))).read((Map<?, ?>) entry.getValue());
			} else {
				set(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof MemorySection ? ((MemorySection) value).toMap() : value);
		}
		return map;
	}

}
