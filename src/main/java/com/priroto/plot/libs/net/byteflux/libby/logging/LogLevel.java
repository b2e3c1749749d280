package com.priroto.plot.libs.net.byteflux.libby.logging;

/**
 * How serious a log message is.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
