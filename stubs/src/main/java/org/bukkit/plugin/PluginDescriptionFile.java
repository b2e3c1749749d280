// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * What plugin.yml says: name, main, version, author(s), softdepend, commands and the defaults of
 * its permissions. Read as plain maps, since permission names contain dots.
 */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) {
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A plugin.yml that is not a map, or lacks name or main, throws IllegalArgumentException
        // here, where Bukkit throws InvalidDescriptionException.
        if (!(data instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        if (map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml must give name and main");
        }
        // The name is kept as written, with no check of its characters and no spaces turned to
        // underscores, unlike Bukkit.
        this.name = map.get("name").toString();
        this.main = map.get("main").toString();
        // A missing version gives an empty string here, while Bukkit rejects a plugin.yml without
        // a version.
        this.version = map.get("version") == null ? "" : map.get("version").toString();
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        addStrings(map.get("authors"), authors);
        addStrings(map.get("softdepend"), softDepend);
        if (map.get("commands") instanceof Map<?, ?> commandMap) {
            for (Map.Entry<?, ?> entry : commandMap.entrySet()) {
                Map<String, Object> properties = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> values) {
                    values.forEach((key, value) -> properties.put(String.valueOf(key), value));
                }
                commands.put(String.valueOf(entry.getKey()), properties);
            }
        }
        if (map.get("permissions") instanceof Map<?, ?> permissionMap) {
            for (Map.Entry<?, ?> entry : permissionMap.entrySet()) {
                if (entry.getValue() instanceof Map<?, ?> values && values.get("default") != null) {
                    permissionDefaults.put(String.valueOf(entry.getKey()),
                            values.get("default").toString().toLowerCase(Locale.ROOT));
                }
            }
        }
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    /**
     * Command name to its properties (aliases, usage, ...).
     */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /**
     * Permission name to its declared default: "true", "false", "op" or "not op".
     */
    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    private static void addStrings(Object value, List<String> into) {
        if (value instanceof List<?> list) {
            list.forEach(item -> into.add(String.valueOf(item)));
        } else if (value != null) {
            into.add(value.toString());
        }
    }
}
