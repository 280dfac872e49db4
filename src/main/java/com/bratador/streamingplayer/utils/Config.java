/*
 * Holds the external storage root path and a cache directory beneath it, both computed once when
 * the class loads.
 */
package com.bratador.streamingplayer.utils;

import android.os.Environment;

public class Config {
    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DEFAULT_CACHE_DIR = Config.SDCARD_DIR + "/PLDroidPlayer";
}
