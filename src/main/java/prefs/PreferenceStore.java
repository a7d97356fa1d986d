/*
 * Wraps the private SharedPreferences file "app_prefs" behind a lazily built singleton tied to the
 * context that BaseApplication reports. getInstance compares the held context with the current one
 * and builds a new store when they differ, so a new application gets its own file handle. Reads
 * pass straight to SharedPreferences with a default. Each put opens its own editor and applies it,
 * so a chain of puts is several separate background writes, not one batched edit.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.BaseApplication;

/** The app's one preferences store; the put methods chain. */
public final class PreferenceStore {
    private static PreferenceStore instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at once cannot each see a stale instance and build
     * two stores.
     */
    public static synchronized PreferenceStore getInstance() {
        Context context = BaseApplication.Companion.getContext();
        // a new application (as each test has) gets its own store
        if (instance == null || instance.context != context) {
            // The comparison is by reference, so only a different Context object causes a rebuild.
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        // An absent key reads as false here; pass a default to the two-argument form to get any
        // other fallback.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public PreferenceStore putBoolean(String key, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
        return this;
    }

    public PreferenceStore putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    public PreferenceStore putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }

    public PreferenceStore putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
        return this;
    }

    public PreferenceStore remove(String key) {
        preferences.edit().remove(key).apply();
        return this;
    }
}
