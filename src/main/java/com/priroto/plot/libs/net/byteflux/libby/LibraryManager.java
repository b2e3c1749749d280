package com.priroto.plot.libs.net.byteflux.libby;

import com.priroto.plot.libs.net.byteflux.libby.logging.adapters.JavaLogAdapter;

import java.nio.file.Path;

/**
 * Base of the platform library managers: leaves adding a jar to the class path to the platform.
 */
public abstract class LibraryManager {

    /**
     * Creates a new library manager.
     *
     * @param logAdapter     where log messages go
     * @param dataDirectory  the plugin's data directory
     * @param directoryName name of the directory under the data directory that holds the libraries
     */
    protected LibraryManager(JavaLogAdapter logAdapter, Path dataDirectory, String directoryName) {
    }

    /**
     * Adds a jar file to the plugin's class path, so its classes can be loaded.
     *
     * @param file the jar file to add
     */
    protected abstract void addToClasspath(Path file);
}
