package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config. Its server side is the map serverValues: fetch completes
 * with those values, or fails while serverReachable is false. activateFetched makes the fetched
 * values active; the getters read the active values, else the defaults.
 */
public class FirebaseRemoteConfig {
    public static final Map<String, String> serverValues = new HashMap<>();
    public static boolean serverReachable = true;
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    public FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /**
     * Ignores the cache age; Firebase skips the network while its cached fetch is younger than
     * that.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        if (!serverReachable) return new Task<>(false);
        fetched = new HashMap<>(serverValues);
        return new Task<>(true);
    }

    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // Only "true" or "1" count here; Firebase also accepts yes, on, t and y.
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
