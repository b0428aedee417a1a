/*
 * Launcher activity that stores the route DB locations in AppFlags, then decides on the permission
 * flow. startPermissionCheck opens PermissionNotice when forced. If a permission is missing and
 * the user has not been asked yet, it asks once in a dialog whose buttons are handled by
 * InitActivity listeners. Otherwise it goes on to continueInit. continueInit opens MainActivity
 * and passes DB_CHECK when the route DB holds fewer than two routes.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;

import app.ads.AppFlags;
import app.ads.InitActivityLaterListener;
import app.ads.InitActivityPermissionListener;
import base.BaseActivity;
import util.RouteUtils;

/**
 * The launcher: sets the route DB paths, offers the permission screen once, then opens the main
 * screen, which offers the first download when the route DB has no routes yet.
 */
public class InitActivity extends BaseActivity {
    /**
     * Every entry must be granted for the check below to count as granted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Concatenating with "" turns the File into its path string. The zip and unzip paths below
        // are derived from these two base paths.
        AppFlags.dbDirPath = getExternalFilesDir(null) + "";
        AppFlags.dbZipFilePath = AppFlags.dbDirPath + "/new_info.zip";
        AppFlags.newInfoDbPath = getDatabasePath("new_info.db").getPath();
        AppFlags.dbUnzipPath = new File(AppFlags.newInfoDbPath).getParent();
        startPermissionCheck(this, false);
    }

    /**
     * With force, opens the permission screen. Otherwise, while permissions are missing, asks once
     * whether to open it; after that, or when all are granted, goes on.
     */
    public static void startPermissionCheck(InitActivity activity, boolean force) {
        boolean granted = true;
        for (String p : PERMISSIONS) {
            // &= keeps granted false once any permission is missing.
            granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        SharedPreferences prefs = activity.getSharedPreferences("app_pref", MODE_PRIVATE);
        // force skips both the grant check and the asked flag. The permission screen opens and
        // this launcher closes.
        if (force) {
            activity.startActivity(new Intent(activity, PermissionNotice.class).putExtra("CALL_TYPE", "INIT"));
            activity.finish();
        } else if (!granted && !prefs.getBoolean("B_PERMISSION_ASKED", false)) {
            // The flag is saved before the dialog is shown, so the dialog appears at most once,
            // whatever the user picks.
            prefs.edit().putBoolean("B_PERMISSION_ASKED", true).apply();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.text_permission_use)
                    .setMessage(R.string.text_permission_info)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new InitActivityPermissionListener(activity))
                    .setNegativeButton(R.string.msg_later, new InitActivityLaterListener(activity))
                    .show();
        } else {
            // Reached when all permissions are granted or the dialog has already been shown once.
            activity.continueInit();
        }
    }

    /** Opens the main screen; it checks the route DB when this one finds no routes in it. */
    public void continueInit() {
        Intent intent = new Intent(this, MainActivity.class);
        // DB_CHECK is true when the DB file is missing, cannot be read, or holds fewer than two
        // routes.
        intent.putExtra("DB_CHECK", !hasRoutes());
        startActivity(intent);
        finish();
        // Called after finish so the fade replaces the default transition.
        overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
    }

    private boolean hasRoutes() {
        if (!new File(AppFlags.newInfoDbPath).exists()) {
            return false;
        }
        // try-with-resources closes the cursor and then the database, even when the query throws.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppFlags.newInfoDbPath, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM Route", null)) {
            // An empty result, a missing Route table or any open error all count as having no
            // routes.
            return c.moveToFirst() && c.getInt(0) >= 2;
        } catch (Exception e) {
            return false;
        }
    }
}
