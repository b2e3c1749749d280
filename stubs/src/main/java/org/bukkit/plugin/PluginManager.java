// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * The loaded plug-ins and the events between them.
 */
public class PluginManager {
    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    /**
     * Loads a plug-in jar (its plugin.yml names the main class) and calls onLoad.
     */
    public Plugin loadPlugin(File file) {
        return added(loader.loadPlugin(file));
    }

    /**
     * Stand-in only: loads a plug-in from a class already on the class path, e.g. in a test, and
     * calls onLoad. The plugin.yml found on the class path is used if its main is this class;
     * otherwise the plug-in is named after the class.
     */
    public <T extends JavaPlugin> T loadPlugin(Class<T> mainClass) {
        return added(loader.loadPlugin(mainClass));
    }

    private <T extends JavaPlugin> T added(T plugin) {
        if (getPlugin(plugin.getName()) != null) {
            throw new IllegalArgumentException("A plugin named " + plugin.getName() + " is already loaded");
        }
        plugins.add(plugin);
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while loading " + plugin.getDescription().getFullName(), t);
        }
        return plugin;
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name)) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        plugin.getPluginLoader().enablePlugin(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        plugin.getPluginLoader().disablePlugin(plugin);
    }

    /**
     * Enables every loaded plug-in, each after the loaded plug-ins named in its softdepend.
     */
    public void enablePlugins() {
        List<Plugin> waiting = new ArrayList<>();
        for (Plugin plugin : plugins) {
            if (!plugin.isEnabled()) {
                waiting.add(plugin);
            }
        }
        while (!waiting.isEmpty()) {
            Plugin next = waiting.get(0);
            for (Plugin candidate : waiting) {
                if (candidate.getDescription().getSoftDepend().stream()
                        .noneMatch(name -> waiting.stream().anyMatch(p -> p.getName().equalsIgnoreCase(name)))) {
                    next = candidate;
                    break;
                }
            }
            waiting.remove(next);
            enablePlugin(next);
        }
    }

    /**
     * Disables the plug-ins in the reverse order of loading.
     */
    public void disablePlugins() {
        List<Plugin> reversed = new ArrayList<>(plugins);
        for (int i = reversed.size() - 1; i >= 0; i--) {
            disablePlugin(reversed.get(i));
        }
    }

    /**
     * Registers every method of the listener (and its superclasses) marked @EventHandler that takes
     * one event, with the event class's HandlerList.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " tried to register " + listener + " while not enabled");
        }
        Set<String> seen = new HashSet<>();
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    server.getLogger().severe(plugin.getName() + " tried to register an invalid EventHandler method " + method);
                    continue;
                }
                // A method overridden lower down is registered once, as the override.
                if (!seen.add(method.getName() + parameters[0].getName())) {
                    continue;
                }
                method.setAccessible(true);
                handlerList(parameters[0]).register(new RegisteredListener(listener, method, plugin, handler.priority()));
            }
        }
    }

    /**
     * Runs the event's handlers in priority order; a handler's exception is logged and the
     * remaining handlers still run.
     */
    public void callEvent(Event event) {
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            if (!listener.getPlugin().isEnabled()) {
                continue;
            }
            try {
                listener.callEvent(event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + listener.getPlugin().getDescription().getFullName(), e.getCause());
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + listener.getPlugin().getDescription().getFullName(), t);
            }
        }
    }

    /**
     * Stand-in only: whether a sender without the permission given to it holds it anyway, by the
     * default a loaded plugin.yml declares ("true", "false", "op", "not op"); a permission no
     * plugin.yml declares belongs to operators.
     */
    public boolean hasDefaultPermission(String permission, boolean op) {
        for (Plugin plugin : plugins) {
            String declared = plugin.getDescription().getPermissionDefaults().get(permission);
            if (declared != null) {
                switch (declared) {
                    case "true":
                        return true;
                    case "false":
                        return false;
                    case "not op":
                    case "notop":
                    case "!op":
                        return !op;
                    default:
                        return op;
                }
            }
        }
        return op;
    }

    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null && type != Event.class; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    return (HandlerList) method.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // Look in the superclass.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read the handler list of " + eventClass.getName(), e);
            }
        }
        throw new IllegalArgumentException("Event " + eventClass.getName() + " has no static getHandlerList method");
    }
}
