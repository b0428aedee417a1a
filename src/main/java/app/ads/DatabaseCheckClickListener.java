/*
 * When clicked, works out where the downloaded zip and the unpacked route database live, stores
 * these paths in the shared static AppFlags fields, and opens the database read-only to choose
 * which MainActivity dialog to show. A missing file or a Route query with no rows leads to the
 * first-download dialog. Rows present lead to the update dialog. A failure to open or query leads
 * to the recovery dialog.
 */
package app.ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.annotation.NonNull;

import com.bravitra.agplove53.y2014.sejongbus.MainActivity;

import java.io.File;

public class DatabaseCheckClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public DatabaseCheckClickListener(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // These paths live in static AppFlags fields, so every click refreshes them before the
        // check. The zip sits in app-specific external storage, while the database is unpacked
        // into the app's database folder.
        AppFlags.dbDirPath = activity.getExternalFilesDir(null) + "";
        AppFlags.dbZipFilePath = AppFlags.dbDirPath + "/new_info.zip";
        AppFlags.dbUnzipPath = activity.getDatabasePath("new_info.db").getParent();
        AppFlags.newInfoDbPath = AppFlags.dbUnzipPath + "/" + "new_info.db";

        File fileDb = new File(AppFlags.newInfoDbPath);
        if (fileDb.exists()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteDatabase.openDatabase(AppFlags.newInfoDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                // LIMIT 1, 10 skips the first row and takes up to ten more, so a Route table
                // holding exactly one row gives a count of 0 and is handled like a first download.
                String queryRoute = "SELECT * FROM Route LIMIT 1, 10";
                cursor = db.rawQuery(queryRoute, null);
                if (db.isOpen()) {
                    if (cursor.getCount() >= 0) {
                        if (cursor.getCount() == 0) {
                            activity.showDbFirstDownloadDialog();
                        } else {
                            activity.showDbUpdateDialog();
                        }
                    } else {
                        activity.showDbRecoveryDialog();
                    }
                } else {
                    activity.showDbRecoveryDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showDbRecoveryDialog();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        } else {
            activity.showDbFirstDownloadDialog();
        }
    }
}
