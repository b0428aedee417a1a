/*
 * Base class for the screen tests. Before each test it closes the route and bookmark databases
 * that a previous test left open, so their singletons reopen on fresh files, and it waits for the
 * server. installRouteDb downloads the route database zip from the server and unpacks it where the
 * app opens new_info.db. It then closes any open route database, so the next getInstance reads the
 * new file.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.app.Application;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.db.BookMarkDb;
import app.db.RouteStationDb;
import common.UnzipHelper;
import common.UnzipRunnable;

/** Each test starts with a fresh app: no open databases, the stand-in server up. */
public abstract class AppTest {
    protected Application context;
    /**
     * One driver per test instance; its current screen starts null.
     */
    protected final AppDriver app = new AppDriver();

    @Before
    public void freshApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The route database is closed only if its instance already exists, while BookMarkDb is
        // obtained through getInstance just to be closed.
        if (RouteStationDb.instance != null) {
            RouteStationDb.instance.close();
        }
        BookMarkDb.getInstance(context).close();
        AppDriver.awaitServer();
    }

    /** Puts the stand-in server's route DB where the app opens it, as the app's unzip does. */
    protected void installRouteDb() throws Exception {
        File zip = new File(context.getCacheDir(), "new_info.zip");
        try (InputStream in = new URL("https://mirror-a.example/007_sejongbus/new_info.zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Unpacks into the database directory, taken as the parent of new_info.db's path; a fresh
        // app may not have that directory yet.
        File dir = context.getDatabasePath("new_info.db").getParentFile();
        dir.mkdirs();
        UnzipHelper helper = new UnzipHelper(zip.getPath(), dir.getPath());
        // Runs on the test thread rather than a worker, so the files exist before this method
        // returns.
        new UnzipRunnable(helper).run();
        if (RouteStationDb.instance != null) {
            RouteStationDb.instance.close();
        }
    }
}
