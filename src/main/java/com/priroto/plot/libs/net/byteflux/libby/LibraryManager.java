package com.priroto.plot.libs.net.byteflux.libby;

import com.priroto.plot.libs.net.byteflux.libby.logging.adapters.LogAdapter;

import java.nio.file.Path;

/**
 * Base of the platform library managers: holds the logger and the directory libraries are kept
 * in, and leaves adding a jar to the class path to the platform.
 */
public abstract class LibraryManager {

    /**
     * Where log messages go.
     */
    protected final LogAdapter logAdapter;

    /**
     * Directory library jars are kept in.
     */
    protected final Path saveDirectory;

    /**
     * Creates a new library manager.
     *
     * @param logAdapter     where log messages go
     * @param dataDirectory  the plugin's data directory
     * @param relocationPath name of the directory under the data directory that holds the libraries
     */
    protected LibraryManager(LogAdapter logAdapter, Path dataDirectory, String relocationPath) {
        this.logAdapter = logAdapter;
        this.saveDirectory = dataDirectory.toAbsolutePath().resolve(relocationPath);
    }

    /**
     * Adds a jar file to the plugin's class path, so its classes can be loaded.
     *
     * @param file the jar file to add
     */
    protected abstract void addToClasspath(Path file);
}
