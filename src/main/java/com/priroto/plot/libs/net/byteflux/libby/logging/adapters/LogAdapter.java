package com.priroto.plot.libs.net.byteflux.libby.logging.adapters;

import com.priroto.plot.libs.net.byteflux.libby.logging.LogLevel;

/**
 * Passes the library manager's log messages on to a platform's logger.
 */
public interface LogAdapter {

    /**
     * Logs a message, with the failure that caused it if there is one.
     *
     * @param level     how serious the message is
     * @param message   the message to log
     * @param throwable the failure to log with it, or null
     */
    void log(LogLevel level, String message, Throwable throwable);
}
