package com.priroto.plot.libs.net.byteflux.libby.classloader;

import com.priroto.plot.libs.net.byteflux.libby.LibraryManager;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

/**
 * Adds jar files to a plugin's class loader through its protected {@code addURL} method.
 */
public class PluginClassLoader {

    private final URLClassLoader classLoader;

    private final MethodHandle addURL;

    /**
     * Creates a helper for the given plugin class loader.
     *
     * @param classLoader    the plugin's class loader; its class must be a subclass of URLClassLoader
     *                       outside java.base, as a plugin class loader is
     * @param libraryManager the library manager this helper serves
     */
    public PluginClassLoader(URLClassLoader classLoader, LibraryManager libraryManager) {
        this.classLoader = classLoader;
        try {
            // The loader's own class may call the addURL it inherits, so look it up from there.
            Class<?> loaderClass = classLoader.getClass();
            addURL = MethodHandles.privateLookupIn(loaderClass, MethodHandles.lookup())
                    .findVirtual(loaderClass, "addURL", MethodType.methodType(void.class, URL.class));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a jar file to the class loader's class path.
     *
     * @param file the jar file to add
     */
    public void addToClasspath(Path file) {
        try {
            addURL.invoke(classLoader, file.toUri().toURL());
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
