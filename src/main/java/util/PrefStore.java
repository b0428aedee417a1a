/*
 * Stores an object as Java-serialized bytes, Base64-encoded without line breaks, in the private
 * "app_pref" preferences; load reverses both steps. Every failure is printed and swallowed, so
 * save then stores nothing and load returns null.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Serializable objects kept in the app's preferences under a key. */
public class PrefStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    public static void save(Context context, Object value, String key) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A value that is not Serializable fails this cast and, like any write error, leaves
            // the stored key unchanged.
            out.writeObject((Serializable) value);
            // Flushing moves the stream's buffered bytes into the array before toByteArray reads
            // it.
            out.flush();
            prefs(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The object saved under the key, or null. */
    public static Object load(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
