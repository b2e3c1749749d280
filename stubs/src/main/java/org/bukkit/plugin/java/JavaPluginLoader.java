// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

/**
 * Makes JavaPlugin objects (from a jar or from a class on the class path) and turns them on and
 * off. The plug-in's data folder is plugins/&lt;name&gt; under the server's folder.
 */
public final class JavaPluginLoader implements PluginLoader {
    /** What the JavaPlugin constructor picks up while the loader creates it. */
    static final ThreadLocal<Setup> SETUP = new ThreadLocal<>();

    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /**
     * Reads plugin.yml from the jar and creates its main class in a class loader of its own, whose
     * parent is the server's.
     */
    public JavaPlugin loadPlugin(File file) {
        PluginDescriptionFile description;
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException(file + " has no plugin.yml");
            }
            try (InputStream in = jar.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + file, e);
        }
        try {
            // A class of its own, as a server's plug-in class loader is.
            URLClassLoader classLoader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader()) {};
            Class<? extends JavaPlugin> mainClass = Class.forName(description.getMain(), true, classLoader).asSubclass(JavaPlugin.class);
            return create(description, mainClass, file, classLoader);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot load main class " + description.getMain() + " of " + file, e);
        }
    }

    /**
     * Creates a main class already on the class path; its plugin.yml is the one on the class path
     * whose main is this class, if any.
     */
    public <T extends JavaPlugin> T loadPlugin(Class<T> mainClass) {
        PluginDescriptionFile description = new PluginDescriptionFile(mainClass.getSimpleName(), "0", mainClass.getName());
        File file = null;
        try {
            Enumeration<URL> found = mainClass.getClassLoader().getResources("plugin.yml");
            while (found.hasMoreElements()) {
                try (InputStream in = found.nextElement().openStream()) {
                    PluginDescriptionFile candidate = new PluginDescriptionFile(in);
                    if (candidate.getMain().equals(mainClass.getName())) {
                        description = candidate;
                        break;
                    }
                }
            }
            CodeSource source = mainClass.getProtectionDomain().getCodeSource();
            if (source != null) {
                file = new File(source.getLocation().toURI());
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalArgumentException("Cannot read the plugin.yml of " + mainClass.getName(), e);
        }
        return create(description, mainClass, file, mainClass.getClassLoader());
    }

    private <T extends JavaPlugin> T create(PluginDescriptionFile description, Class<T> mainClass, File file, ClassLoader classLoader) {
        File dataFolder = new File(new File(server.getWorldContainer(), "plugins"), description.getName());
        dataFolder.mkdirs();
        SETUP.set(new Setup(server, description, dataFolder, file, classLoader, this));
        try {
            return mainClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + mainClass.getName(), e);
        } finally {
            SETUP.remove();
        }
    }

    /**
     * Calls onEnable; if it throws, the error is logged and the plug-in disabled again.
     */
    @Override
    public void enablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (javaPlugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            javaPlugin.setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (!javaPlugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            javaPlugin.setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    record Setup(Server server, PluginDescriptionFile description, File dataFolder, File file,
                 ClassLoader classLoader, PluginLoader loader) {
    }
}
