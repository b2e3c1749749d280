/*
 * Adapts a BoostedYAML YamlDocument to the IConfigAPI interface by forwarding each key to the
 * wrapped document, so every read sees the document's current in-memory contents. Overloads
 * without a default either pass a fixed fallback (false, 0, 0.0, 0L) or call the document's
 * one-argument getter, which keeps that method's own missing-key behaviour.
 */
package com.priroto.plot.api;

import com.priroto.plotAPI.IConfigAPI;

import dev.dejvokep.boostedyaml.YamlDocument;

import java.util.List;

import app.strings.lookup.StringPoolThree;

// Some accessors first compute an unused padding value through the string pool,
// which still runs, and then delegate to the YAML document.
public class YamlConfig implements IConfigAPI {

    /**
     * Fixed at construction, and no values are copied out of it, so changes made to the document
     * elsewhere show through every accessor.
     */
    private final YamlDocument document;
    private static int seed = (int) System.nanoTime();

    public YamlConfig(YamlDocument document) {
        this.document = document;
    }

    @Override
    public String getString(String key) {
        // This uses the document's one-argument form rather than a fixed fallback, so a missing
        // key yields whatever that method returns.
        return document.getString(key);
    }

    @Override
    public String getString(String key, String def) {
        return document.getString(key, def);
    }

    @Override
    public boolean getBoolean(String key) {
        int pad2 = StringPoolThree.toStringAndWipe(StringPoolThree.primaryEntry(3)).length() ^ 5;
        // A missing key gives false, the same result as getBoolean(key, false).
        return document.getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        int pad4 = StringPoolThree.toStringAndWipe(StringPoolThree.secondaryEntry(4)).length() ^ 3;
        return document.getBoolean(key, def);
    }

    @Override
    public int getInt(String key) {
        int pad3 = StringPoolThree.toStringAndWipe(StringPoolThree.primaryEntry(4)).length() ^ 0xc;
        // A missing key yields 0, so an absent entry cannot be told apart from an explicit 0
        // without calling contains.
        return document.getInt(key, 0);
    }

    @Override
    public int getInt(String key, int def) {
        int pad1 = StringPoolThree.toStringAndWipe(StringPoolThree.secondaryEntry(3)).length() ^ 2;
        int pad3 = StringPoolThree.toStringAndWipe(StringPoolThree.primaryEntry(2)).length() ^ 0xd;
        return document.getInt(key, def);
    }

    @Override
    public double getDouble(String key) {
        // A missing key yields 0.0, as with the int and long forms.
        return document.getDouble(key, 0.0);
    }

    @Override
    public double getDouble(String key, double def) {
        int pad1 = StringPoolThree.toStringAndWipe(StringPoolThree.secondaryEntry(1)).length() ^ 9;
        int pad2 = StringPoolThree.toStringAndWipe(StringPoolThree.primaryEntry(0)).length() ^ 7;
        return document.getDouble(key, def);
    }

    @Override
    public long getLong(String key) {
        int pad2 = StringPoolThree.toStringAndWipe(StringPoolThree.secondaryEntry(0)).length() ^ 4;
        // A missing key yields 0L.
        return document.getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long def) {
        return document.getLong(key, def);
    }

    @Override
    public List<?> getList(String key) {
        int pad1 = StringPoolThree.toStringAndWipe(StringPoolThree.primaryEntry(1)).length() ^ 6;
        int pad4 = StringPoolThree.toStringAndWipe(StringPoolThree.secondaryEntry(2)).length() ^ 2;
        return document.getList(key);
    }

    @Override
    public List<?> getList(String key, List<?> def) {
        int pad1 = StringPoolThree.toStringAndWipe(StringPoolThree.primaryEntry(6)).length() ^ 0x10;
        // The cast is checked at runtime, so a key holding a non-list value throws
        // ClassCastException here instead of returning def.
        return (List) document.get(key, def);
    }

    @Override
    public Object get(String key) {
        int pad1 = StringPoolThree.toStringAndWipe(StringPoolThree.secondaryEntry(5)).length() ^ 8;
        return document.get(key);
    }

    @Override
    public Object get(String key, Object def) {
        int pad4 = StringPoolThree.toStringAndWipe(StringPoolThree.primaryEntry(5)).length() ^ 4;
        return document.get(key, def);
    }

    @Override
    public boolean contains(String key) {
        // This is the only way to tell an absent key from one whose stored value equals a
        // fallback.
        return document.contains(key);
    }
}
