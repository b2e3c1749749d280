package com.priroto.plot.libs.net.byteflux.libby.logging.adapters;

import java.util.logging.Logger;

/**
 * Log adapter for a java.util.logging logger, such as a plugin's; the library manager writes no
 * log messages, so it keeps nothing.
 */
public class JavaLogAdapter {

    /**
     * Creates a new log adapter for the given logger.
     *
     * @param logger the logger to write to
     */
    public JavaLogAdapter(Logger logger) {
    }
}
