package com.priroto.plot.api;

import com.priroto.plotAPI.IConfigAPI;

import dev.dejvokep.boostedyaml.YamlDocument;

import java.util.List;

import app.strings.lookup.StringPoolThree;

// Each accessor first computes a few unused padding values (some through the
// string pool, which still runs) and then delegates to the YAML document.
public class YamlConfig implements IConfigAPI {

    /**
     * Every accessor reads through this document. The constructor does no null check, so a null
     * document only fails, with a NullPointerException, on the first accessor call.
     */
    private final YamlDocument document;
    /**
     * This is set once, when the class loads, so its value differs from run to run.
     */
    private static int seed = (int) System.nanoTime();

    public YamlConfig(YamlDocument document) {
        this.document = document;
    }

    @Override
    public String getString(String key) {
        // Integer.bitCount(-1) is 32, since all 32 bits are set, and 32 ^ 0x20 is 0. Each x ^ x
        // pair below is 0 as well.
        int pad1 = Integer.bitCount(-1) ^ 0x20;
        int pad2 = 0xae0c61e7 ^ 0xae0c61e7;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = Integer.bitCount(-1) ^ 0x20;
        int pad4 = 0xa16aae8c ^ 0xa16aae8c;
        long padLong3 = 0L;
        long padLong4 = 0L;
        // No default is passed here, so a missing key gives back whatever the document's
        // one-argument getString returns. The getBoolean, getInt, getDouble and getLong overloads
        // pass false, 0, 0.0 and 0L instead.
        return document.getString(key);
    }

    @Override
    public String getString(String key, String def) {
        int pad1 = 0;
        int pad2 = 0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = 0xcbe00518 ^ 0xcbe00518;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.getString(key, def);
    }

    @Override
    public boolean getBoolean(String key) {
        int pad1 = Integer.bitCount(-1) ^ 0x20;
        // The pool lookup and decode run on every call. If either throws, the call fails before
        // the document is read.
        int pad2 = StringPoolThree.decode(StringPoolThree.primaryEntry(3)).length() ^ 5;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = 0;
        long padLong3 = 0L;
        long padLong4 = 0L;
        // A missing key reads as false here, not as an error.
        return document.getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        int pad1 = 0;
        int pad2 = 0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = StringPoolThree.decode(StringPoolThree.secondaryEntry(4)).length() ^ 3;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.getBoolean(key, def);
    }

    @Override
    public int getInt(String key) {
        int pad1 = 0;
        int pad2 = Integer.bitCount(-1) ^ 0x20;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = StringPoolThree.decode(StringPoolThree.primaryEntry(4)).length() ^ 0xc;
        int pad4 = Integer.bitCount(-1) ^ 0x20;
        long padLong3 = 0L;
        long padLong4 = 0L;
        // A missing key reads as 0.
        return document.getInt(key, 0);
    }

    @Override
    public int getInt(String key, int def) {
        int pad1 = StringPoolThree.decode(StringPoolThree.secondaryEntry(3)).length() ^ 2;
        int pad2 = 0xd73a01f0 ^ 0xd73a01f0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = StringPoolThree.decode(StringPoolThree.primaryEntry(2)).length() ^ 0xd;
        int pad4 = 0x50187675 ^ 0x50187675;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.getInt(key, def);
    }

    @Override
    public double getDouble(String key) {
        int pad1 = 0;
        int pad2 = 0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = 0x57179045 ^ 0x57179045;
        long padLong3 = 0L;
        long padLong4 = 0L;
        // A missing key reads as 0.0.
        return document.getDouble(key, 0.0);
    }

    @Override
    public double getDouble(String key, double def) {
        int pad1 = StringPoolThree.decode(StringPoolThree.secondaryEntry(1)).length() ^ 9;
        int pad2 = StringPoolThree.decode(StringPoolThree.primaryEntry(0)).length() ^ 7;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0x6438cc6e ^ 0x6438cc6e;
        int pad4 = 0;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.getDouble(key, def);
    }

    @Override
    public long getLong(String key) {
        int pad1 = 0;
        int pad2 = StringPoolThree.decode(StringPoolThree.secondaryEntry(0)).length() ^ 4;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = 0;
        long padLong3 = 0L;
        long padLong4 = 0L;
        // A missing key reads as 0L.
        return document.getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long def) {
        int pad1 = 0;
        int pad2 = 0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = Integer.bitCount(-1) ^ 0x20;
        int pad4 = 0xd3500e4a ^ 0xd3500e4a;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.getLong(key, def);
    }

    @Override
    public List<?> getList(String key) {
        int pad1 = StringPoolThree.decode(StringPoolThree.primaryEntry(1)).length() ^ 6;
        int pad2 = 0xf8cdb36a ^ 0xf8cdb36a;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = StringPoolThree.decode(StringPoolThree.secondaryEntry(2)).length() ^ 2;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.getList(key);
    }

    @Override
    public List<?> getList(String key, List<?> def) {
        int pad1 = StringPoolThree.decode(StringPoolThree.primaryEntry(6)).length() ^ 0x10;
        int pad2 = 0x756d611d ^ 0x756d611d;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0x7331d09f ^ 0x7331d09f;
        int pad4 = 0;
        long padLong3 = 0L;
        long padLong4 = 0L;
        // This is an unchecked raw cast of whatever is stored under the key. A stored value that
        // is not a List throws ClassCastException here, not at the caller's later use.
        return (List) document.get(key, def);
    }

    @Override
    public Object get(String key) {
        int pad1 = StringPoolThree.decode(StringPoolThree.secondaryEntry(5)).length() ^ 8;
        int pad2 = 0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0xd8e528fa ^ 0xd8e528fa;
        int pad4 = 0;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.get(key);
    }

    @Override
    public Object get(String key, Object def) {
        int pad1 = 0;
        int pad2 = 0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = StringPoolThree.decode(StringPoolThree.primaryEntry(5)).length() ^ 4;
        long padLong3 = 0L;
        long padLong4 = 0L;
        return document.get(key, def);
    }

    @Override
    public boolean contains(String key) {
        int pad1 = Integer.bitCount(-1) ^ 0x20;
        int pad2 = 0;
        long padLong1 = 0L;
        long padLong2 = 0L;
        int pad3 = 0;
        int pad4 = 0x189ca466 ^ 0x189ca466;
        long padLong3 = 0L;
        long padLong4 = 0L;
        // This only reports whether the key is present. It does not check the value's type.
        return document.contains(key);
    }
}
