/*
 * Abstract payload holding a key set, a JSON object and a timestamp. The keys are copied into a
 * new HashSet, while the JSON object is kept by reference.
 */
package app.component;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class KeyedJsonHolder extends PayloadBase {
    public final HashSet<String> keys;
    public final JSONObject json;
    public final long timestamp;

    public KeyedJsonHolder(PayloadSource source, HashSet<String> keys, JSONObject json, long timestamp) {
        super(source);
        this.keys = new HashSet<>(keys);
        this.json = json;
        this.timestamp = timestamp;
    }
}
