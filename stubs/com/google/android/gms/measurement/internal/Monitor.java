// Stand-in for the measurement logger of Google Play services (not served here): its error and
// warning channels write to the platform log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class Monitor {
    public final Channel error = new Channel(Log.ERROR);
    public final Channel warn = new Channel(Log.WARN);

    public static class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "Measurement", message);
        }

        public void log(String message, Object arg) {
            Log.println(priority, "Measurement", message + ", " + arg);
        }

        public void log(String message, Object arg1, Object arg2) {
            Log.println(priority, "Measurement", message + ", " + arg1 + ", " + arg2);
        }
    }
}
