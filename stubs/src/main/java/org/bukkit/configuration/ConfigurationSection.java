package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for Bukkit's configuration section: the part of a config under one dotted path. A value
 * missing from the config is read from its defaults.
 */
public class ConfigurationSection {
    protected FileConfiguration root;
    private final String path;

    protected ConfigurationSection(FileConfiguration root, String path) {
        this.root = root;
        this.path = path;
    }

    private String full(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    public Object get(String key) {
        Object value = find(root.getData(), full(key));
        return value != null ? value : find(root.getDefaults(), full(key));
    }

    /**
     * Sets the value, making the sections on its path; null removes it.
     */
    @SuppressWarnings("unchecked")
    public void set(String key, Object value) {
        String[] names = full(key).split("\\.");
        Map<String, Object> section = root.getData();
        for (int i = 0; i < names.length - 1; i++) {
            if (!(section.get(names[i]) instanceof Map)) {
                section.put(names[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(names[i]);
        }
        if (value == null) {
            section.remove(names[names.length - 1]);
        } else {
            section.put(names[names.length - 1], value);
        }
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    /**
     * The stored list itself, so that changes to it show once it is set back.
     */
    public List<?> getList(String key) {
        Object value = get(key);
        return value instanceof List ? (List<?>) value : null;
    }

    /**
     * The section at that path; one that only the defaults hold is made, empty, in the config.
     */
    public ConfigurationSection getConfigurationSection(String key) {
        if (!(get(key) instanceof Map)) {
            return null;
        }
        if (!(find(root.getData(), full(key)) instanceof Map)) {
            set(key, new LinkedHashMap<String, Object>());
        }
        return new ConfigurationSection(root, full(key));
    }

    /**
     * The keys of this section, and of the sections under it when deep, with the defaults' keys
     * while defaults are copied.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (root.options().copyDefaults()) {
            collect(find(root.getDefaults(), path), "", deep, keys);
        }
        collect(find(root.getData(), path), "", deep, keys);
        return keys;
    }

    private static void collect(Object section, String prefix, boolean deep, Set<String> keys) {
        if (section instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) section).entrySet()) {
                keys.add(prefix + entry.getKey());
                if (deep) {
                    collect(entry.getValue(), prefix + entry.getKey() + ".", true, keys);
                }
            }
        }
    }

    private static Object find(Map<String, Object> data, String path) {
        Object value = data;
        for (String name : path.isEmpty() ? new String[0] : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }
}
