/*
 * Wraps one SharedPreferences file chosen by name. The loads fall back to the given default when a
 * key is absent. Each overloaded save writes a single key through apply, which changes memory at
 * once, writes to disk in the background and reports no failure.
 */
package com.pelradex.idea.silence.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SPTool {

    private final SharedPreferences sp;

    public SPTool(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean loadBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String loadString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int loadInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void saveValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void saveValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
