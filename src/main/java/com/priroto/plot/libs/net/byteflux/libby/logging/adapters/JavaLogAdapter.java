package com.priroto.plot.libs.net.byteflux.libby.logging.adapters;

import com.priroto.plot.libs.net.byteflux.libby.logging.LogLevel;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log adapter that writes to a java.util.logging logger, such as a plugin's.
 */
public class JavaLogAdapter implements LogAdapter {

    private final Logger logger;

    /**
     * Creates a new log adapter for the given logger.
     *
     * @param logger the logger to write to
     */
    public JavaLogAdapter(Logger logger) {
        this.logger = logger;
    }

    /** {@inheritDoc} */
    @Override
    public void log(LogLevel level, String message, Throwable throwable) {
        switch (level) {
            case DEBUG:
                logger.log(Level.FINE, message, throwable);
                break;
            case INFO:
                logger.log(Level.INFO, message, throwable);
                break;
            case WARN:
                logger.log(Level.WARNING, message, throwable);
                break;
            case ERROR:
                logger.log(Level.SEVERE, message, throwable);
                break;
        }
    }
}
