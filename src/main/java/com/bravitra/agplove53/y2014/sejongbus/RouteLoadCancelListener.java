/*
 * Cancels the AsyncTask given at construction when the dialog's button is pressed, then dismisses
 * the dialog.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.content.DialogInterface;
import android.os.AsyncTask;


/** The cancel button of a progress dialog: stops the task it belongs to. */
public class RouteLoadCancelListener implements DialogInterface.OnClickListener {
    private final AsyncTask task;

    public RouteLoadCancelListener(AsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passing true lets the task's thread be interrupted, and a cancelled AsyncTask never runs
        // its onPostExecute.
        task.cancel(true);
        dialog.dismiss();
    }
}
