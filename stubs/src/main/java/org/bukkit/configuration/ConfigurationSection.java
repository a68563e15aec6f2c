// Stand-in for Paper's ConfigurationSection: nested maps addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected Map<String, Object> map;

    public ConfigurationSection() {
        this(new LinkedHashMap<>());
    }

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /** The keys of this section; deep adds the dotted paths of every nested key too. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && asMap(e.getValue()) != null) {
                new ConfigurationSection(asMap(e.getValue())).getKeys(true).forEach(k -> keys.add(e.getKey() + "." + k));
            }
        }
        return keys;
    }

    /**
     * Consults no defaults, and a nested section comes back as a raw Map, where Bukkit falls back
     * to defaults and returns a ConfigurationSection.
     */
    public Object get(String path) {
        Map<String, Object> m = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && m != null; i++) m = asMap(m.get(parts[i]));
        return m == null ? null : m.get(parts[parts.length - 1]);
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        Map<String, Object> m = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (asMap(m.get(parts[i])) == null) m.put(parts[i], new LinkedHashMap<String, Object>());
            m = asMap(m.get(parts[i]));
        }
        if (value == null) m.remove(parts[parts.length - 1]);
        else m.put(parts[parts.length - 1], value);
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : v.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Converts every element, where Bukkit keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> list) list.forEach(o -> out.add(String.valueOf(o)));
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Map<String, Object> m = asMap(get(path));
        return m == null ? null : new ConfigurationSection(m);
    }
}
