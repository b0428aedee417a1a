// Stand-in for Firebase Remote Config (Firebase is not served here). It does the real work against
// the project's stand-in server: fetchAndActivate() POSTs to the Remote Config fetch endpoint,
// reads the "entries" object of the JSON answer and activates them; values fall back to the
// defaults. A fetch within the minimum interval of the last one reuses the values it activated.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    public static final String FETCH_URL =
            "https://firebaseremoteconfig.googleapis.com/v1/projects/sejongbus/namespaces/%s:fetch";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String namespace;
    private final Map<String, String> defaults = new HashMap<>();
    private long minimumFetchIntervalInSeconds = 43200L;

    /**
     * Instances come only from RemoteConfigComponent.get, one per namespace; this stub has no
     * static getInstance as Firebase has.
     */
    FirebaseRemoteConfig(Context context, String namespace) {
        this.context = context;
        this.namespace = namespace;
    }

    private SharedPreferences activated() {
        return context.getSharedPreferences("frc_" + namespace + "_activated", Context.MODE_PRIVATE);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.minimumFetchIntervalInSeconds;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (defaults) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                defaults.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** Fetches the server's values and activates them; true when they changed what is active. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(EXECUTOR, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SharedPreferences prefs = activated();
                long last = prefs.getLong("_lastFetchMillis", 0L);
                if (last > 0 && System.currentTimeMillis() - last < minimumFetchIntervalInSeconds * 1000L) {
                    return false;
                }
                JSONObject entries = fetch().optJSONObject("entries");
                SharedPreferences.Editor editor = prefs.edit().clear();
                boolean changed = false;
                if (entries != null) {
                    for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        String value = entries.getString(key);
                        changed |= !value.equals(prefs.getString(key, null));
                        editor.putString(key, value);
                    }
                }
                editor.putLong("_lastFetchMillis", System.currentTimeMillis()).commit();
                return changed;
            }
        });
    }

    private JSONObject fetch() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(String.format(FETCH_URL, namespace)).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] body = new JSONObject().put("appId", context.getPackageName()).toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new FirebaseRemoteConfigException("Fetch failed: HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            conn.disconnect();
        }
    }

    public String getString(String key) {
        String value = activated().getString(key, null);
        if (value == null) {
            synchronized (defaults) {
                value = defaults.get(key);
            }
        }
        return value == null ? "" : value;
    }

    /**
     * True only for true, 1, yes or on, in any case; Firebase also takes t and y as true.
     */
    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    /**
     * Nested here and built on plain Exception; Firebase's FirebaseRemoteConfigException is a
     * top-level class built on FirebaseException.
     */
    public static class FirebaseRemoteConfigException extends Exception {
        public FirebaseRemoteConfigException(String message) {
            super(message);
        }
    }
}
