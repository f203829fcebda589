package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API: a configuration read from and written to a YAML file with SnakeYAML.
 */
public class FileConfiguration extends MemorySection {

	public void load(File file) throws IOException {
		// A missing file leaves the section empty, unlike Bukkit, which throws
		// FileNotFoundException.
		if (!file.exists()) {
			return;
		}
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			Object map = new Yaml().load(in);
			if (map instanceof Map) {
				read((Map<?, ?>) map);
			}
		}
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(toMap(), out);
		}
	}

}
