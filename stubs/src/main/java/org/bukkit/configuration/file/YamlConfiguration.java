// Stand-in for Paper's YamlConfiguration: a FileConfiguration in YAML, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    @Override
    public String saveToString() {
        return map.isEmpty() ? "" : yaml().dump(map);
    }

    @Override
    public void loadFromString(String contents) {
        Map<String, Object> loaded = yaml().load(contents);
        map = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    /** The file's configuration; a missing or broken file gives an empty one, and a broken one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | YAMLException | ClassCastException e) {
            if (file.exists()) Logger.getLogger("Server").warning("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
