/*
 * Runs the app's screens under Robolectric, where nothing advances on its own. settle pumps the
 * main looper while real background threads work, and waitFor repeats that until a condition
 * holds. start and follow turn recorded activity intents into live activities. current holds the
 * last activity started, and texts and capture read from it and from the latest open dialog.
 * awaitServer is a static guard that tests call before any network use.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Plays the device for the app under Robolectric: waits for its work, follows its screens, draws them. */
public class AppDriver {
    /**
     * Set only by start, and so also by follow; it stays null until the first start.
     */
    public Activity current;

    /** Waits until the stand-in server answers on 443. */
    public static void awaitServer() throws InterruptedException {
        // Tries every 200 ms for up to 60 s, each connect timing out after 500 ms; the socket
        // closes at once, since only reachability matters.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("the stand-in server is not running");
    }

    /** Runs the main looper while background work goes on, for about the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // idle runs every task queued on the main looper, including results that background
            // threads posted; the sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last idle after the deadline runs tasks posted during the final sleep; because this is
        // a do-while, even a millis of 0 pumps the looper at least twice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for at most the given time. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The condition is checked only after each 50 ms settle, so the call can overrun
            // millis by about one settle.
            settle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, postCreate and resume and makes it
        // visible before the driver settles it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
        settle(300);
        return controller.get();
    }

    /** Opens the screen the app asked for last, as the system would; false when there is none. */
    @SuppressWarnings("unchecked")
    public boolean follow() {
        Application app = RuntimeEnvironment.getApplication();
        // Pops one recorded intent, so each started activity is followed at most once.
        Intent next = shadowOf(app).getNextStartedActivity();
        // An intent without a component cannot be mapped to a class here, so it counts as nothing
        // to follow.
        if (next == null || next.getComponent() == null) {
            return false;
        }
        try {
            // The same intent is passed on, so the new screen sees its extras.
            start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
            return true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the device at a place, as the screen's location service sees it, and refreshes the screen. */
    public static void placeDevice(Activity screen, double lat, double lng) {
        // The permission is granted and GPS enabled, so the screen's location lookup returns the
        // location set below instead of being refused.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A screen without a refresh button is only settled, and it sees the location only if it
        // reads it on its own.
        View refresh = screen.findViewById(R.id.btnRefresh);
        if (refresh != null) {
            refresh.performClick();
        }
        settle(1500);
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; a dismissed latest dialog gives null.
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts a person sees now: the screen's, then the open dialog's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        Dialog d = dialog();
        if (d != null) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped; texts come out in depth-first order.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are left out, and buttons count too, since Button extends TextView.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen, with an open dialog over it, into target/screens/NAME.png. */
    public File capture(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        // Before layout the decor view can measure 0x0, and createBitmap rejects zero sizes, so
        // each side is at least 1.
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // Dims the screen with black at alpha 0x88 before drawing the dialog centred over it;
            // save and restore undo the translate.
            canvas.drawARGB(0x88, 0, 0, 0);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        // The directory is relative to the working directory, and an existing one is simply kept.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
