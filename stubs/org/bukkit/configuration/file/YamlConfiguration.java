// Stand-in for Minecraft's Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// Dotted paths are nested sections
public class YamlConfiguration {
	
	private final Map<String, Object> root = new LinkedHashMap<String, Object>();
	
	public static YamlConfiguration loadConfiguration(File file){
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()){
			try (FileReader in = new FileReader(file)) {
				config.root.putAll(new Yaml().<Map<String, Object>>load(in));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
	
	public Object get(String path){
		Object value = root;
		for (String key : path.split("\\.")){
			if (!(value instanceof Map)){
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	public void set(String path, Object value){
		Map<String, Object> section = root;
		String[] keys = path.split("\\.");
		for (int i=0; i<keys.length-1; i++){
			if (!(section.get(keys[i]) instanceof Map)){
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length-1], value);
	}
	
	public double getDouble(String path){
		// A missing value throws here; Bukkit returns 0.
		return ((Number) get(path)).doubleValue();
	}
	
	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}
	
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (FileWriter out = new FileWriter(file)) {
			new Yaml(options).dump(root, out);
		}
	}
}
