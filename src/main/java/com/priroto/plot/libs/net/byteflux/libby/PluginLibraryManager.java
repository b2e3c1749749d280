package com.priroto.plot.libs.net.byteflux.libby;

import com.priroto.plot.libs.net.byteflux.libby.classloader.PluginClassLoader;
import com.priroto.plot.libs.net.byteflux.libby.logging.adapters.JavaLogAdapter;

import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

import app.strings5.CharArrayDecoder;

/**
 * An implementation of a library manager for Bukkit plugins.
 * <p>
 * This class uses the logging facility provided by the plugin instance.
 */
public class PluginLibraryManager extends LibraryManager {

    private final PluginClassLoader loader;

    /**
     * Creates a new Bukkit plugin library manager for the given plugin instance.
     *
     * @param plugin owning plugin instance
     */
    public PluginLibraryManager(Plugin plugin) {
        this(plugin, CharArrayDecoder.toStringAndWipe(CharArrayDecoder.decodeCharsA(0)));
    }

    /**
     * Creates a new Bukkit plugin library manager for the given plugin instance and path.
     *
     * @param plugin         owning plugin instance
     * @param directoryName path handed to the base library manager
     */
    public PluginLibraryManager(Plugin plugin, String directoryName) {
        super(new JavaLogAdapter(Objects.requireNonNull(plugin, CharArrayDecoder.toStringAndWipe(CharArrayDecoder.decodeCharsB(0))).getLogger()),
                plugin.getDataFolder().toPath(), directoryName);
        loader = new PluginClassLoader(((URLClassLoader) plugin.getClass().getClassLoader()), this);
    }

    /** {@inheritDoc} */
    @Override
    public void addToClasspath(Path file) {
        loader.addToClasspath(file);
    }

    private static int seed = (int)System.nanoTime();

}
