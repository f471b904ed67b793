// Stand-in for Bukkit's org.bukkit.configuration.file.FileConfiguration (as YamlConfiguration): the
// top-level keys of a YAML file, read and written with snakeyaml, with defaults for missing keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;

	public static FileConfiguration load(InputStream in) throws IOException {
		FileConfiguration result = new FileConfiguration();
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Object root = new Yaml().load(reader);
			if (root instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
					result.values.put(String.valueOf(e.getKey()), e.getValue());
				}
			}
		}
		return result;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public Object get(String path) {
		if (values.containsKey(path) || defaults == null) {
			return values.get(path);
		}
		return defaults.get(path);
	}

	public String getString(String path) {
		Object val = get(path);
		return val == null ? null : val.toString();
	}

	public int getInt(String path) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).intValue() : 0;
	}

	/** As in Bukkit, the given default and not the defaults' value stands in for a missing key. */
	public boolean getBoolean(String path, boolean def) {
		Object val = values.get(path);
		return val instanceof Boolean ? (Boolean) val : def;
	}

	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<String>();
		Object val = get(path);
		if (val instanceof List) {
			for (Object o : (List<?>) val) {
				result.add(String.valueOf(o));
			}
		}
		return result;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, out);
		}
	}
}
