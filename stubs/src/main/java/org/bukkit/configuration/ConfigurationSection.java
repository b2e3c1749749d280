// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values by dotted path ("a.b.c" is key c of section b of section a). A root may have defaults:
 * the one-argument getters, contains and getKeys fall back to them, while a getter given its own
 * default uses that instead, and isSet looks at this configuration only.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String fullPath;
    /** Read on the root only. */
    protected ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys("", deep, keys);
        ConfigurationSection defaultSection = defaultSection();
        if (defaultSection != null) {
            keys.addAll(defaultSection.getKeys(deep));
        }
        return keys;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return find(path) != null;
    }

    public Object get(String path) {
        Object value = find(path);
        return value != null ? value : defaultValue(path);
    }

    public Object get(String path, Object def) {
        Object value = find(path);
        return value != null ? value : def;
    }

    public String getString(String path) {
        return getString(path, toText(defaultValue(path), null));
    }

    public String getString(String path, String def) {
        return toText(find(path), def);
    }

    public int getInt(String path) {
        return getInt(path, toNumber(defaultValue(path), 0).intValue());
    }

    public int getInt(String path, int def) {
        return toNumber(find(path), def).intValue();
    }

    public long getLong(String path) {
        return getLong(path, toNumber(defaultValue(path), 0L).longValue());
    }

    public long getLong(String path, long def) {
        return toNumber(find(path), def).longValue();
    }

    public double getDouble(String path) {
        return getDouble(path, toNumber(defaultValue(path), 0.0).doubleValue());
    }

    public double getDouble(String path, double def) {
        return toNumber(find(path), def).doubleValue();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, defaultValue(path) instanceof Boolean b && b);
    }

    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean b ? b : def;
    }

    /**
     * A new list each call (empty when the path holds no list); text, numbers and booleans become
     * strings, anything else is left out.
     */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    /**
     * The section at path; when only the defaults have one, an empty section is made here so that
     * writes land in this configuration while reads still fall back to the defaults.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = find(path);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        return defaultValue(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    /**
     * Null removes the value; a map or a section is stored as a new section with its contents.
     */
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection parent = this;
        if (dot >= 0) {
            parent = value == null ? sectionAt(path.substring(0, dot), false) : sectionAt(path.substring(0, dot), true);
            if (parent == null) {
                return;
            }
        }
        String key = path.substring(dot + 1);
        if (value == null) {
            parent.map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            parent.createSection(key).putAll(values);
        } else if (value instanceof ConfigurationSection section) {
            parent.createSection(key).putAll(section.toMap());
        } else {
            parent.map.put(key, value);
        }
    }

    /**
     * A new empty section at path, replacing whatever was there.
     */
    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : sectionAt(path.substring(0, dot), true);
        String key = path.substring(dot + 1);
        ConfigurationSection section = new ConfigurationSection(root, join(parent.fullPath, key));
        parent.map.put(key, section);
        return section;
    }

    /**
     * Replaces all values with those of a parsed YAML map; nested maps become sections.
     */
    protected void replaceValues(Map<?, ?> values) {
        map.clear();
        putAll(values);
    }

    /**
     * The values as nested maps, ready to be written as YAML.
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(entry.getKey(), value instanceof ConfigurationSection section ? section.toMap() : value);
        }
        return result;
    }

    private void putAll(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> nested) {
                createSection(key).putAll(nested);
            } else if (entry.getValue() != null) {
                map.put(key, entry.getValue());
            }
        }
    }

    private void collectKeys(String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                section.collectKeys(prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    private Object find(String path) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : sectionAt(path.substring(0, dot), false);
        return parent == null ? null : parent.map.get(path.substring(dot + 1));
    }

    /**
     * The section at a path of this one, made (replacing plain values) when create is true.
     */
    private ConfigurationSection sectionAt(String path, boolean create) {
        ConfigurationSection section = this;
        for (String key : path.split("\\.")) {
            Object child = section.map.get(key);
            if (!(child instanceof ConfigurationSection)) {
                if (!create) {
                    return null;
                }
                child = section.createSection(key);
            }
            section = (ConfigurationSection) child;
        }
        return section;
    }

    private Object defaultValue(String path) {
        ConfigurationSection rootDefaults = root.defaults;
        return rootDefaults == null ? null : rootDefaults.get(join(fullPath, path));
    }

    private ConfigurationSection defaultSection() {
        ConfigurationSection rootDefaults = root.defaults;
        if (rootDefaults == null) {
            return null;
        }
        return fullPath.isEmpty() ? rootDefaults : rootDefaults.get(fullPath) instanceof ConfigurationSection s ? s : null;
    }

    private static String join(String prefix, String path) {
        return prefix.isEmpty() ? path : prefix + "." + path;
    }

    private static String toText(Object value, String def) {
        return value == null ? def : value.toString();
    }

    private static Number toNumber(Object value, Number def) {
        if (value instanceof Number number) {
            return number;
        }
        if (value instanceof String text) {
            try {
                return Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}
