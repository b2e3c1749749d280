/*
 * Typed, read-only lookups of configuration values by key. Each type has one getter taking only
 * the key and one that also takes a value to fall back on, and contains tests whether a key is
 * present.
 */
package com.priroto.plotAPI;

import java.util.List;

/**
 * Read access to the plug-in's configuration.
 */
public interface IConfigAPI {
    String getString(String key);
    String getString(String key, String def);
    boolean getBoolean(String key);
    boolean getBoolean(String key, boolean def);
    int getInt(String key);
    int getInt(String key, int def);
    double getDouble(String key);
    double getDouble(String key, double def);
    long getLong(String key);
    long getLong(String key, long def);
    List<?> getList(String key);
    List<?> getList(String key, List<?> def);
    Object get(String key);
    Object get(String key, Object def);
    boolean contains(String key);
}
