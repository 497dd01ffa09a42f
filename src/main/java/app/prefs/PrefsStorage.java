package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * String values kept in a private preferences file of the given name.
 */
public class PrefsStorage {

    private static SharedPreferences prefs(Context ctx, String fileName) {
        return ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String fileName, String key, String defaultValue) {
        return prefs(ctx, fileName).getString(key, defaultValue);
    }

    /**
     * Writes all the values in one edit.
     */
    public static void putStrings(Context ctx, String fileName, Map<String, String> values) {
        SharedPreferences.Editor editor = prefs(ctx, fileName).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
