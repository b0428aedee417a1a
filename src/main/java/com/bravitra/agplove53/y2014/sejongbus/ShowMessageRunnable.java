/*
 * Holds an activity and a message and passes both to RouteUtils.showMessage when run, so the
 * message can be posted to the activity's thread, for example through runOnUiThread.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.app.Activity;

import util.RouteUtils;

/** Shows a message on the screen's thread. */
public class ShowMessageRunnable implements Runnable {
    private final Activity activity;
    private final String message;

    public ShowMessageRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        RouteUtils.showMessage(activity, message, true, 2);
    }
}
