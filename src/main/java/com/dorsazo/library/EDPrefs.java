package com.dorsazo.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored settings. EDLibCore.getInstance binds it to the application context;
 * before that, reads give empty values.
 */
public class EDPrefs {

    private static SharedPreferences preferences;

    static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("EDLibPrefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences == null ? "" : preferences.getString(key, "");
    }

    public static int getInt(String key) {
        return preferences == null ? 0 : preferences.getInt(key, 0);
    }
}
