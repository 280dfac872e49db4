/*
 * Stand-in for the video player SDK, which no registry here serves; it is a native decoder and
 * renderer and is not rebuilt. Written from the app's calls only.
 */
package com.pili.pldroid.player;

import java.util.TreeMap;

/**
 * Keeps the options by name; the stand-in itself reads only "timeout".
 */
public class AVOptions {

    private final TreeMap<String, Object> mOptions = new TreeMap<>();

    public void setInteger(String name, int value) {
        mOptions.put(name, value);
    }

    public void setString(String name, String value) {
        mOptions.put(name, value);
    }

    public int getInteger(String name, int defaultValue) {
        Object value = mOptions.get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Override
    public String toString() {
        return mOptions.toString();
    }
}
