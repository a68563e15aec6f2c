// Stand-in for Paper's PluginDescriptionFile: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) {
        this.yml = new Yaml().load(in);
    }

    /**
     * A missing key yields the text "null" here, where Bukkit rejects a plugin.yml lacking name,
     * version or main.
     */
    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }

    /** Each command's name and its keys (usage, permission, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        Map<String, Object> declared = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        declared.forEach((name, keys) -> commands.put(name, keys == null ? Map.of() : (Map<String, Object>) keys));
        return commands;
    }
}
