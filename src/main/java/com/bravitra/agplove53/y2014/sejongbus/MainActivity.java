/*
 * Runs the app's main screen: a tabbed pager, a navigation drawer whose header shows the app
 * version and the local and server database times, and a title bar whose buttons act on the
 * current page. onCreate wires the views and applies the theme. If Play services are available it
 * fetches remote config and hands the result to DatabaseUpdateCallback; otherwise it copies the
 * stored local database time into AppFlags.serverDbTime. The database refresh runs in a chain: a
 * dialog calls downloadDatabase, DownloadTask streams a zip to AppFlags.dbZipFilePath, and on
 * success it starts UnzipTask, which closes the databases, waits on a separate unzip thread,
 * stores the new time in "app_pref" and restarts InitActivity. Each task field is cancelled before
 * it is replaced, and again by cancelTasks after a pause or on destroy. One static toast is reused
 * for messages, and NoticeLoadTask opens up to three unread notices on start.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.bravitra.agplove53.y2014.sejongbus.view.ViewPagerFixed;

import adapter.MainPagerAdapter;

import app.ads.AppFlags;
import app.ads.DatabaseCheckClickListener;
import app.ads.DatabaseUpdateCallback;
import app.ads.MainActivityAdListener;
import app.ads.MainActivityCancelListener;
import app.ads.DatabaseDownloadRetryListener;
import app.ads.MainActivityAdsInitListener;
import app.ads.AppVersionCheckClickListener;
import app.ads.MainActivityTabListener;
import app.ads.MainErrorCallback;
import app.ads.MainUpgradeCheckCallback;
import app.ads.SearchEditorActionListener;
import app.ads.SearchTextWatcher;
import app.db.BookMarkDb;
import app.db.RouteStationDb;
import app.info.NoticeInfo;

import base.BaseActivity;

import common.BackPressCloseHandler;
import util.LocaleContextWrapper;
import util.RouteUtils;
import common.UnzipHelper;
import common.UnzipRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import station.arrival.RouteListFragment;
import station.arrival.StationListFragment;


/**
 * Serves as the click listener for the six title-bar and drawer buttons registered in onCreate,
 * and as the selection listener for the drawer menu.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * One toast shared by this activity and UnzipTask. When it already exists its text is replaced
     * and it is shown again, so a new message takes the place of the last one instead of queuing
     * behind it.
     */
    public static Toast toast = null;
    /**
     * Null until checkAppUpdate first runs; onResume skips the in-progress check while it is null.
     */
    public AppUpdateManager mAppUpdateManager;
    /**
     * onBackPressed reads and writes its backKeyPressedTime and uses its activity to build the
     * toast and to finish.
     */
    public BackPressCloseHandler mBackPressHelper;
    public AppCompatImageButton drawerMenuButton;
    public AppCompatImageButton metroButton;
    public AppCompatImageButton allButton;
    public AppCompatImageButton addScheduleButton;
    public AppCompatImageButton sortButton;
    public AppCompatImageButton myAroundButton;
    public AppCompatButton appVersionCheckButton;
    public AppCompatButton dbUpdateButton;
    public TextView localTimeText;
    public TextView serverTimeText;
    public TextView titleText;
    public EditText searchEdit;
    public RelativeLayout titleLayout;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ViewPagerFixed viewPager;
    /**
     * Each of the three task fields is cancelled and nulled before a new task is stored in it, and
     * cancelTasks clears them all.
     */
    public NoticeLoadTask noticeLoadTask;
    /**
     * Built once per instance in onCreate, and only on the Play-services path, so it stays null
     * when Play services are missing.
     */
    public FirebaseRemoteConfig remoteConfig;
    public DownloadTask downloadTask;
    public UnzipTask unzipTask;
    /** Set when a pause cancels a running unzip, which onResume then starts again. */
    public boolean unzipCancelled;
    public AdView adView;

    /**
     * Asks the Play update manager for update info. It replaces mAppUpdateManager on every call,
     * so onResume works with the manager from the latest check. Both callbacks run on the main
     * thread, so they may touch views, and both get the same checkType.
     */
    public static void checkAppUpdate(MainActivity activity, int checkType, boolean manualCheck) {
        activity.mAppUpdateManager = AppUpdateManagerFactory.create(activity);
        Task<AppUpdateInfo> appUpdateInfoTask = activity.mAppUpdateManager.getAppUpdateInfo();
        MainUpgradeCheckCallback successListener = new MainUpgradeCheckCallback(activity, checkType, manualCheck);
        // The success callback gets checkType and manualCheck, while the failure callback gets
        // only checkType.
        Executor executor = TaskExecutors.MAIN_THREAD;
        appUpdateInfoTask.addOnSuccessListener(executor, successListener);
        appUpdateInfoTask.addOnFailureListener(executor, new MainErrorCallback(activity, checkType));
    }

    /**
     * checkType 1 hides the version-check button. checkType 2 shows the failure message. Any
     * other value does nothing.
     */
    public static void handleUpdateResult(MainActivity activity, int checkType) {
        if (1 == checkType) {
            activity.appVersionCheckButton.setVisibility(View.GONE);
        } else if (2 == checkType) {
            String string = activity.getString(R.string.msg_app_update_fail);
            // If no toast exists yet, a new one is made with this text; otherwise the existing
            // toast's text is replaced. Either way the static field holds the toast that is then
            // shown.
            Toast currentToast = toast;
            if (currentToast == null) {
                toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT);
            } else {
                currentToast.setText(string);
            }
            toast.show();
        }
    }

    /**
     * Starts an immediate-type update flow for the info from the last check. Any exception is
     * printed and swallowed, so a flow that fails to start leaves the user on this screen with no
     * message. onActivityResult only passes results to the base class.
     */
    public static void startUpdateFlow(MainActivity activity, AppUpdateInfo appUpdateInfo) {
        try {
            activity.mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 12399);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadDatabase(MainActivity activity, boolean useDefaultMirror) {
        // The flag picks the URL. With AppFlags.useAlternateMirror false, true selects the first
        // URL and false the second; with the flag true the choice flips. The dialogs' main retry
        // passes true, and the fail dialog's neutral button passes false to try the other URL.
        String url = (useDefaultMirror ? !AppFlags.useAlternateMirror : AppFlags.useAlternateMirror)
                ? "https://mirror-a.example/007_sejongbus/new_info.zip"
                : "https://mirror-b.example/007_sejongbus/new_info.zip";
        // A download already running is cancelled and dropped before the new task is stored, so
        // the field only ever refers to the latest download.
        AsyncTask previousTask = activity.downloadTask;
        if (previousTask != null) {
            previousTask.cancel(true);
            activity.downloadTask = null;
        }
        (activity.downloadTask = new DownloadTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
    }

    /**
     * Shown by DownloadTask.onPostExecute with that task's errorMessage. It cannot be dismissed by
     * tapping outside, so the user has to pick retry, close or retry-other.
     */
    public void showDownloadFailDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The resource text is followed by a newline and the task's detail, for example "Message :
        // 404, Not Found" or "Message : File size zero".
        String message = getString(R.string.msg_alert_db_download_fail) + "\n" + errorMessage;
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.msg_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.downloadDatabase(MainActivity.this, true);
            }
        });
        builder.setNegativeButton(R.string.msg_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        // The neutral label is the retry text with "1" appended, which sets it apart from the main
        // retry button.
        String neutralText = getString(R.string.msg_retry) + "1";
        // The neutral button retries with the other mirror.
        DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.downloadDatabase(MainActivity.this, false);
            }
        };
        builder.setNeutralButton(neutralText, neutralListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
    }

    /**
     * Shows the stored local DB time and AppFlags.serverDbTime side by side. A missing
     * "iLocalFileTime" reads as 0, which formats as the epoch in the device time zone. The new
     * version is rendered in bold red through RouteUtils.fromHtml.
     */
    public final void showDbUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_dbupdate_title);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Spanned message = RouteUtils.fromHtml("Local DB Ver : "
                + format.format(Long.valueOf(getSharedPreferences("app_pref", Context.MODE_PRIVATE).getLong("iLocalFileTime", 0)))
                + "<p><b>New DB Ver : <font color='#FF0000'>" + format.format(Long.valueOf(AppFlags.serverDbTime))
                + "</font></b></p>"
                + getString(R.string.msg_db_update));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.msg_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.downloadDatabase(MainActivity.this, true);
            }
        });
        builder.setNegativeButton(R.string.msg_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
    }

    /**
     * Offers the same download as the update dialog but has no title or version details, and its
     * negative button only closes it.
     */
    public final void showDbRecoveryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_alert_db_recovery);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.msg_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.downloadDatabase(MainActivity.this, true);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
    }

    /**
     * Offers the same download with a title. Declining only closes the dialog, so the screen stays
     * without a downloaded database until another download is started.
     */
    public final void showDbFirstDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_alert_db);
        builder.setMessage(R.string.msg_alert_db_first);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.msg_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.downloadDatabase(MainActivity.this, true);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
    }

    @Override
    public void onBackPressed() {
        BackPressCloseHandler handler = mBackPressHelper;
        long currentTimeMillis = System.currentTimeMillis();
        // Back presses form a two-second window. For example, with backKeyPressedTime at 10,000
        // ms, a press at 11,500 ms is within the deadline of 12,000 and finishes the activity,
        // while a press at 12,500 ms restarts the window and shows the hint toast again.
        long deadline = handler.backKeyPressedTime + 2000L;
        long currentTimeMillis1 = System.currentTimeMillis();
        // The time used for the check and the time stored are taken by two separate clock reads
        // just above.
        if (currentTimeMillis > deadline) {
            handler.backKeyPressedTime = currentTimeMillis1;
            Resources resources = handler.activity.getResources();
            Toast handlerToast = BackPressCloseHandler.toast;
            if (handlerToast == null) {
                BackPressCloseHandler.toast = Toast.makeText(handler.activity,
                        resources.getString(R.string.msg_toastBack), Toast.LENGTH_SHORT);
            } else {
                handlerToast.setText(resources.getString(R.string.msg_toastBack));
            }
            BackPressCloseHandler.toast.show();
        } else if (currentTimeMillis1 <= handler.backKeyPressedTime + 2000L) {
            try {
                // An empty toast is created if none exists so that cancel() always has an object,
                // which hides a hint still on screen before the activity closes.
                if (BackPressCloseHandler.toast == null) {
                    BackPressCloseHandler.toast = Toast.makeText(handler.activity, "", Toast.LENGTH_SHORT);
                }
                BackPressCloseHandler.toast.cancel();
                handler.activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                handler.activity.finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        getResources().getResourceName(view.getId());
        Intent intent;
        // Cases that end with break reach the slide transition after the switch, while cases that
        // return skip it. btnSort breaks on every page, so it also runs the transition on pages 1
        // and 2 where it starts nothing.
        switch (view.getId()) {
            case R.id.btnAddSchedule:
                {
                    intent = new Intent(this, ScheduleDialog.class);
                    intent.putExtra("CALL_TYPE", "INSERT");
                    startActivity(intent);
                    break;
                }
            case R.id.btnAll:
                // Page 1 holds the RouteListFragment and page 2 the StationListFragment, as the
                // casts show. Each is looked up by the "android:switcher:<pagerId>:<position>" tag
                // for the current position.
                if (viewPager.getCurrentItem() == 1) {
                    RouteListFragment routeFragment = (RouteListFragment) getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
                    // A load already running on the fragment is cancelled before a fresh
                    // LoadAllTask, an inner class of that fragment, is stored and started on the
                    // thread pool.
                    AsyncTask allLoadTask = routeFragment.allLoadTask;
                    if (allLoadTask != null) {
                        allLoadTask.cancel(true);
                        routeFragment.allLoadTask = null;
                    }
                    (routeFragment.allLoadTask = routeFragment.new LoadAllTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                if (viewPager.getCurrentItem() == 2) {
                    StationListFragment stationFragment = (StationListFragment) getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
                    AsyncTask allLoadTask = stationFragment.allLoadTask;
                    if (allLoadTask != null) {
                        allLoadTask.cancel(true);
                        stationFragment.allLoadTask = null;
                    }
                    (stationFragment.allLoadTask = stationFragment.new LoadAllTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return;
            case R.id.btnDrawerMenu:
                {
                    // A second tap on the menu button closes an open drawer instead of reopening
                    // it.
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START);
                        return;
                    }
                    // Scroll the drawer menu back to the top before opening it.
                    try {
                        ((NavigationMenuView) navigationView.getChildAt(0)).scrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    drawerLayout.openDrawer(Gravity.START, true);
                    return;
                }
            case R.id.btnMetro:
                // The metro filter only acts on the route page. On any other page the tap does
                // nothing.
                if (viewPager.getCurrentItem() == 1) {
                    RouteListFragment routeFragment = (RouteListFragment) getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
                    AsyncTask metroLoadTask = routeFragment.metroLoadTask;
                    if (metroLoadTask != null) {
                        metroLoadTask.cancel(true);
                        routeFragment.metroLoadTask = null;
                    }
                    (routeFragment.metroLoadTask = routeFragment.new LoadMetroTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return;
            case R.id.btnMyAround:
                openMyAround();
                return;
            case R.id.btnSort:
                // The sort screen depends on the page: page 0 opens BookMarkSort and page 3 opens
                // ScheduleSort.
                if (viewPager.getCurrentItem() == 0) {
                    intent = new Intent(this, BookMarkSort.class);
                    startActivity(intent);
                    break;
                }
                if (viewPager.getCurrentItem() == 3) {
                    intent = new Intent(this, ScheduleSort.class);
                    startActivity(intent);
                }
                break;
            default:
                return;
        }
        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate and setContentView, so the views inflated
        // below take its attributes.
        RouteUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // The shared toast starts empty so later code can replace its text instead of creating a
        // new one.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mBackPressHelper = new BackPressCloseHandler(this);
        FirebaseAnalytics.getInstance(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        (navigationView = (NavigationView) findViewById(R.id.nav_view)).setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        FrameLayout navigationLayout = navigationView;
        if (navigationLayout != null) {
            // The NavigationView's first child is cast to its menu list so the vertical scrollbar
            // can be hidden.
            ViewGroup navigationMenuView = (NavigationMenuView) navigationLayout.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
            View headerView = navigationView.getHeaderView(0);
            String versionName;
            try {
                // If the package info lookup throws, the header shows an empty version string.
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                versionName = "";
            }
            ((TextView) headerView.findViewById(R.id.tvAppVersion)).setText(versionName);
            localTimeText = (TextView) headerView.findViewById(R.id.tvLocalTime);
            serverTimeText = (TextView) headerView.findViewById(R.id.tvServerTime);
            (dbUpdateButton = (AppCompatButton) headerView.findViewById(R.id.btnDbUpdate))
                    .setOnClickListener(new DatabaseCheckClickListener(this));
            (appVersionCheckButton = (AppCompatButton) headerView.findViewById(R.id.btnAppVersionCheck))
                    .setOnClickListener(new AppVersionCheckClickListener(this));
            LinearLayout headerLayout = (LinearLayout) headerView.findViewById(R.id.LLHeader);
            RelativeLayout appVersionLayout = (RelativeLayout) headerView.findViewById(R.id.RLAppVersion);
        }
        drawerMenuButton = (AppCompatImageButton) findViewById(R.id.btnDrawerMenu);
        titleLayout = (RelativeLayout) findViewById(R.id.RLTitle);
        titleText = (TextView) findViewById(R.id.actvTitle);
        searchEdit = (EditText) findViewById(R.id.edSearch);
        metroButton = (AppCompatImageButton) findViewById(R.id.btnMetro);
        allButton = (AppCompatImageButton) findViewById(R.id.btnAll);
        addScheduleButton = (AppCompatImageButton) findViewById(R.id.btnAddSchedule);
        sortButton = (AppCompatImageButton) findViewById(R.id.btnSort);
        myAroundButton = (AppCompatImageButton) findViewById(R.id.btnMyAround);
        drawerMenuButton.setOnClickListener(this);
        metroButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        addScheduleButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        myAroundButton.setOnClickListener(this);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        // The tab bar is forced to 30 dp high, converted to pixels for the layout params.
        layoutParams.height = RouteUtils.dpToPx(this, 30);
        tabLayout.setLayoutParams(layoutParams);
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof LinearLayout) {
            LinearLayout tabStripLayout = (LinearLayout) tabStrip;
            // The value 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, so a 5×1 px black divider with 20
            // px padding is drawn between tabs but not at the ends.
            tabStripLayout.setShowDividers(2);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(this, R.color.black));
            drawable.setSize(5, 1);
            tabStripLayout.setDividerPadding(20);
            tabStripLayout.setDividerDrawable(drawable);
        }
        // The pager is looked up here, so viewPager stays null until this line. Anything that
        // uses it must come after.
        tabLayout.setupWithViewPager(viewPager = (ViewPagerFixed) findViewById(R.id.viewpager));
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Up to four pages on each side of the current one are kept created, so the fragments
        // onClick finds by tag exist while their page is current.
        viewPager.setOffscreenPageLimit(4);
        // Page swipes move the tab indicator, and tab selections go to MainActivityTabListener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new MainActivityTabListener(this));
        // The start page comes from the "S_APP_START" preference as a string, defaulting to "0". A
        // stored value that is not a number makes parseInt throw during onCreate.
        viewPager.setCurrentItem(Integer.parseInt(getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_APP_START", "0")));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        // Any stored theme other than "white", including one set to another name, switches the
        // tabs to white text and the title bar to the theme's primary colour.
        if (!"white".equals(getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_APP_THEME", "white"))) {
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.white),
                    ContextCompat.getColor(this, R.color.white));
            tabLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
            titleLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
            titleText.setTextColor(ContextCompat.getColor(this, R.color.white));
            searchEdit.setTextColor(ContextCompat.getColor(this, R.color.gray));
            searchEdit.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
        }
        int playServicesAvailable;
        try {
            // Any other result, or an exception, counts as unavailable.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this,
                    GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS) {
                playServicesAvailable = 1;
            } else {
                playServicesAvailable = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            playServicesAvailable = 0;
        }
        if (playServicesAvailable == 0) {
            // Without Play services the local DB time is shown for both values.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            TextView localTimeView = localTimeText;
            SharedPreferences sharedPreferences = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            long defaultTime = 0;
            localTimeView.setText(format.format(Long.valueOf(sharedPreferences.getLong("iLocalFileTime", defaultTime))));
            serverTimeText.setText(format.format(Long.valueOf(getSharedPreferences("app_pref", Context.MODE_PRIVATE).getLong("iLocalFileTime", defaultTime))));
            // With no remote config to ask, serverDbTime is set equal to the stored local time, so
            // both header times and the update dialog show the same value.
            AppFlags.serverDbTime = getSharedPreferences("app_pref", Context.MODE_PRIVATE).getLong("iLocalFileTime", defaultTime);
        } else {
            // Firebase is initialised by hand only when no FirebaseApp exists yet for this
            // context.
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseApp.initializeApp(this);
            }
            try {
                if (remoteConfig == null) {
                    FirebaseApp firebaseApp = FirebaseApp.getInstance();
                    remoteConfig = firebaseApp.get(RemoteConfigComponent.class).get("firebase");
                    FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
                    // 43200 seconds is 12 hours, the minimum interval between fetches that go to
                    // the server.
                    settingsBuilder.setMinimumFetchIntervalInSeconds(43200L);
                    FirebaseRemoteConfigSettings settings = settingsBuilder.build();
                    remoteConfig.setConfigSettingsAsync(settings);
                    HashMap<String, Object> defaults = new HashMap<>();
                    // These defaults apply until a fetch activates server values. UnzipTask treats
                    // this same DB number, parsed as yyyyMMddHHmmss, as "no real server time".
                    defaults.put("sejongbus_db", 20180101120000L);
                    defaults.put("download_sourceforge", "true");
                    defaults.put("performance", "true");
                    defaults.put("sejongbus_app_emergency_update", "");
                    remoteConfig.setDefaultsAsync(defaults);
                }
                // Binding the listener to this activity makes the Task API drop it when the
                // activity stops. Any exception while setting up or fetching is only printed.
                remoteConfig.fetchAndActivate().addOnCompleteListener(this, new DatabaseUpdateCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A notice load left from before is cancelled so only one task reads and opens notices.
        AsyncTask previousNoticeTask = noticeLoadTask;
        if (previousNoticeTask != null) {
            previousNoticeTask.cancel(true);
            noticeLoadTask = null;
        }
        (noticeLoadTask = new NoticeLoadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        if (AppFlags.adInitPending) {
            // The flag is cleared right after the call, so ad initialisation runs at most once
            // while the flag stays false, even across new instances of this activity.
            MobileAds.initialize(this, new MainActivityAdsInitListener(this));
            AppFlags.adInitPending = false;
        }
        (adView = (AdView) findViewById(R.id.ads)).setAdListener(new MainActivityAdListener(this));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
        // InitActivity found no routes in the route DB: offer the first download.
        if (getIntent().getBooleanExtra("DB_CHECK", false)) {
            // The listener is called with a null view, so its onClick must not rely on the view
            // argument.
            new DatabaseCheckClickListener(this).onClick(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdView currentAdView = adView;
        if (currentAdView != null) {
            currentAdView.resume();
        }
        if (unzipCancelled) {
            unzipCancelled = false;
            (unzipTask = new UnzipTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // Null until checkAppUpdate has run in this instance. Until then nothing is resumed.
        AppUpdateManager appUpdateManager = mAppUpdateManager;
        if (appUpdateManager != null) {
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            OnSuccessListener<AppUpdateInfo> successListener = new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    try {
                        // Resume an update that was started and interrupted.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            // Only a developer-triggered update already in progress is restarted
                            // here. Other availability states are ignored.
                            MainActivity.startUpdateFlow(MainActivity.this, appUpdateInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
        }
    }

    /**
     * Cancels the notice, download and unzip tasks and nulls each field. Only the unzip case sets
     * unzipCancelled, so a cancelled download is not marked for onResume.
     */
    public void cancelTasks() {
        AsyncTask task = noticeLoadTask;
        if (task != null) {
            task.cancel(true);
            noticeLoadTask = null;
        }
        AsyncTask task1 = downloadTask;
        if (task1 != null) {
            task1.cancel(true);
            downloadTask = null;
        }
        AsyncTask task2 = unzipTask;
        if (task2 != null) {
            task2.cancel(true);
            unzipTask = null;
            unzipCancelled = true;
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Every resource lookup in this activity goes through a context wrapped with the language
        // from RouteUtils.getLanguage, so the screen follows the app's own language choice.
        super.attachBaseContext(LocaleContextWrapper.wrap(context, RouteUtils.getLanguage(context)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results, including any for the update flow's request code, are only passed to the base
        // class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, and the background tasks are cancelled
        // after it.
        AdView currentAdView = adView;
        if (currentAdView != null) {
            currentAdView.destroy();
        }
        super.onDestroy();
        cancelTasks();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The new intent replaces the one getIntent returns, so extras such as DB_CHECK read
            // later come from it. A null intent keeps the old one.
            setIntent(intent);
        }
    }

    @Override
    public void onPause() {
        AdView currentAdView = adView;
        if (currentAdView != null) {
            currentAdView.pause();
        }
        super.onPause();
        // 100 ms after every pause, all tasks are cancelled, including a running download or
        // unzip, which onResume starts again. The posted runnable holds the activity until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.cancelTasks();
            }
        }, 100L);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The notice list opens plainly, and the permission screen gets CALL_TYPE "MAIN".
        if (menuItem.getItemId() == R.id.menuNotice) {
            startActivity(new Intent(this, NoticeList.class));
        } else if (menuItem.getItemId() == R.id.menuPermission) {
            startActivity(new Intent(this, PermissionNotice.class).putExtra("CALL_TYPE", "MAIN"));
        }
        drawerLayout.closeDrawer(Gravity.START);
        // Returning false means the tapped item is not marked as selected in the drawer.
        return false;
    }

    /**
     * Unpacks the downloaded database zip. onPreExecute resolves the activity and closes the
     * databases, and doInBackground starts an UnzipRunnable thread, then polls its helper while
     * posting progress. onPostExecute then either records the new DB time and restarts
     * InitActivity or offers a retry.
     */
    public static class UnzipTask extends AsyncTask {
        /**
         * A strong reference set in onPreExecute from activityRef. The UI callbacks use it
         * directly, while onPostExecute first checks activityRef.
         */
        public MainActivity activity;
        /**
         * Shared between the polling loop here and the UnzipRunnable thread through isDone,
         * cancelled, failed and progress.
         */
        public UnzipHelper unZipHelper;
        public Dialog progressDialog;
        public ProgressBar progressBar;
        public TextView titleText;
        public TextView percentText;
        public TextView currentText;
        public TextView totalText;
        public WeakReference<MainActivity> activityRef;

        @Override
        public Object doInBackground(Object[] params) {
            // Progress code 1 makes onProgressUpdate build the progress dialog on the UI thread
            // before any unzip progress arrives.
            publishProgress(new Integer[]{1});
            try {
                if (unZipHelper == null) {
                    // The helper is reused if one is already set. onCancelled drops it so it is
                    // not kept.
                    unZipHelper = new UnzipHelper(AppFlags.dbZipFilePath, AppFlags.dbUnzipPath);
                }
                UnzipHelper helper = unZipHelper;
                new Thread(new UnzipRunnable(helper)).start();
                // Each turn sleeps about 1 ms and posts code 9, so the dialog is refreshed roughly
                // every millisecond until the helper reports done.
                while (!unZipHelper.isDone) {
                    if (isCancelled()) {
                        // Setting the helper's cancelled flag tells the unzip thread to stop.
                        // After cancellation AsyncTask calls onCancelled instead of onPostExecute,
                        // so the FALSE returned here is not shown.
                        helper.cancelled = true;
                        return Boolean.FALSE;
                    }
                    SystemClock.sleep(1L);
                    publishProgress(new Integer[]{9});
                }
                // The helper finishing with failed set turns into the failure dialog in
                // onPostExecute.
                if (helper.failed) {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Object result) {
            Boolean success = (Boolean) result;
            // Nothing happens if the activity was collected or is finishing, and the dialog and
            // toast are skipped too.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                // Clearing the field means a later cancelTasks no longer sees a finished unzip and
                // does not set unzipCancelled.
                activity.unzipTask = null;
                Dialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String string;
                if (success) {
                    string = activity.getString(R.string.msg_alert_unzip_ok);
                    // Only data in place counts as the new local DB version.
                    // This is the remote-config default, turned into millis for comparison.
                    long defaultDbTime = RouteUtils.parseDate(String.valueOf(20180101120000L), "yyyyMMddHHmmss");
                    long serverDbTime = AppFlags.serverDbTime;
                    SharedPreferences.Editor editor;
                    // A server time of 0, or one equal to the default, means no real value was
                    // fetched, so the current clock time is stored instead. For example, with
                    // serverDbTime 0 the stored time becomes System.currentTimeMillis().
                    if (serverDbTime != 0L && serverDbTime != defaultDbTime) {
                        editor = this.activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
                        editor.putLong("iLocalFileTime", serverDbTime);
                    } else {
                        Context context = this.activity;
                        long currentTimeMillis = System.currentTimeMillis();
                        editor = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
                        editor.putLong("iLocalFileTime", currentTimeMillis);
                    }
                    // apply() writes the preference asynchronously. The in-memory value is already
                    // updated for InitActivity, which starts next.
                    editor.apply();
                    Activity currentActivity = activity;
                    Intent intent = new Intent(currentActivity, InitActivity.class);
                    // Activities above InitActivity in the task are closed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    currentActivity.startActivity(intent);
                    // This instance finishes so the restarted InitActivity opens the databases
                    // again from the unpacked files.
                    currentActivity.finish();
                    currentActivity.overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
                } else {
                    string = activity.getString(R.string.msg_alert_unzip_fail);
                    MainActivity currentActivity = activity;
                    // The retry button goes to DatabaseDownloadRetryListener and the no button to
                    // MainActivityCancelListener, both given this activity.
                    if (!currentActivity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(R.string.msg_alert_unzip_fail);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.msg_retry, new DatabaseDownloadRetryListener(currentActivity));
                        builder.setNegativeButton(R.string.no, new MainActivityCancelListener(currentActivity));
                        AlertDialog failDialog = builder.create();
                        failDialog.show();
                        ((TextView) failDialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                    }
                }
                // Both outcomes also show a toast through the shared static toast, which replaces
                // the text of any toast already shown.
                Toast currentToast = MainActivity.toast;
                if (currentToast == null) {
                    MainActivity.toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT);
                } else {
                    currentToast.setText(string);
                }
                MainActivity.toast.show();
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            Integer[] progress = (Integer[]) values;
            // Progress updates are ignored while the activity is finishing.
            if (activity.isFinishing()) {
            } else {
                int intValue = progress[0];
                if (intValue != 1) {
                    if (intValue == 9) {
                        UnzipHelper.Progress unzipProgress = unZipHelper.progress;
                        // One value drives the bar and both labels, because totalText is fixed at
                        // "100". A percent of 25 shows "25 / ", "100" and "25 %".
                        int percent = (int) (unzipProgress.current / unzipProgress.total * 100.0F);
                        progressBar.setProgress(percent);
                        currentText.setText(String.valueOf(percent) + " / ");
                        percentText.setText(String.valueOf(percent) + " %");
                    }
                } else {
                    // Code 1 builds a non-cancelable dialog with no buttons. It is closed only by
                    // onPostExecute or onCancelled.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(R.layout.progressbar_style_horizontal, null);
                    titleText = (TextView) view.findViewById(R.id.tvTitle);
                    RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.RLMain);
                    progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    percentText = (TextView) view.findViewById(R.id.tvPercent);
                    currentText = (TextView) view.findViewById(R.id.tvCurrent);
                    totalText = (TextView) view.findViewById(R.id.tvTotal);
                    titleText.setText(activity.getString(R.string.msg_alert_unziping));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(100);
                    totalText.setText("100");
                    progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.RED));
                    builder.setView(view);
                    builder.setCancelable(false);
                    (progressDialog = builder.create()).show();
                }
            }
        }

        /**
         * Only a weak reference is kept here. The activity field stays null until onPreExecute
         * runs on the UI thread.
         */
        public UnzipTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancelled() {
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (unZipHelper != null) {
                unZipHelper = null;
            }
        }

        @Override
        public void onPreExecute() {
            MainActivity mainActivity = activityRef.get();
            activity = mainActivity;
            // Nothing is closed when the activity is gone or finishing, and the unzip still runs.
            if (mainActivity != null && !mainActivity.isFinishing()) {
                // Close the open databases before they are replaced.
                RouteStationDb.getInstance(activity).close();
                BookMarkDb.getInstance(activity).close();
            }
        }
    }

    /**
     * Downloads the database zip from the URL given to execute. Progress codes build the dialog
     * (1), set the size (2) and advance it (9). On success it starts UnzipTask, and on failure it
     * shows showDownloadFailDialog with errorMessage.
     */
    public static class DownloadTask extends AsyncTask {
        public Dialog progressDialog;
        public ProgressBar progressBar;
        public TextView titleText;
        public TextView percentText;
        public TextView currentText;
        public TextView totalText;
        public MainActivity activity;
        /**
         * Reset in onPreExecute and set by each failing branch of doInBackground. onPostExecute
         * passes it to the fail dialog.
         */
        public String errorMessage = "";
        public WeakReference<MainActivity> activityRef;

        @Override
        public Object doInBackground(Object[] params) {
            String[] urls = (String[]) params;
            // Code 1 makes onProgressUpdate build the dialog before the request is sent.
            publishProgress(new Integer[]{1});
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(urls[0]);
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // Request and response logging is turned off.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.addInterceptor(loggingInterceptor);
                TimeUnit unit = TimeUnit.MILLISECONDS;
                // Connecting and writing each time out after 3 seconds, and reads after 20 seconds
                // without data.
                clientBuilder.connectTimeout(3000L, unit);
                clientBuilder.writeTimeout(3000L, unit);
                clientBuilder.readTimeout(20000L, unit);
                OkHttpClient client = clientBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                // no-store asks that the response not be cached, so each retry fetches the file
                // again.
                requestBuilder.cacheControl(new CacheControl.Builder().noStore().build());
                requestBuilder.url(url);
                // The call runs synchronously on this background thread and is wrapped by Firebase
                // Performance for network tracing.
                Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build()));
                int code = response.code();
                if (!response.isSuccessful()) {
                    // Any non-2xx response stops here, for example as "Message : 404, Not Found".
                    errorMessage = "Message : " + code + ", " + response.message();
                    return Boolean.FALSE;
                }
                // OkHttp reports -1 when the length is unknown, so a response without
                // Content-Length also fails as "File size zero".
                long contentLength = response.body().contentLength();
                if (contentLength <= 0L) {
                    errorMessage = "Message : File size zero";
                    return Boolean.FALSE;
                }
                File dir = new File(AppFlags.dbDirPath);
                if (!dir.exists()) {
                    // mkdir creates only the last directory, so the parent path has to exist
                    // already.
                    dir.mkdir();
                }
                File zipFile = new File(AppFlags.dbZipFilePath);
                if (zipFile.exists()) {
                    // An old zip is deleted first so the new file starts empty instead of keeping
                    // earlier bytes.
                    zipFile.delete();
                }
                zipFile.createNewFile();
                outputStream = new FileOutputStream(zipFile);
                // The length is cast to int for the bar's maximum. A length above 2,147,483,647
                // bytes does not fit and wraps.
                publishProgress(new Integer[]{2, (int) contentLength});
                // Code 9 with 0 puts the bar and labels at the start before any bytes arrive.
                publishProgress(new Integer[]{9, 0});
                inputStream = response.body().byteStream();
                byte[] buffer = new byte[4096];
                long downloaded = 0L;
                while (true) {
                    // Reads in 4096-byte chunks and posts the running total after each chunk. A
                    // 1,000,000-byte file gives about 245 updates.
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    downloaded += (long) read;
                    publishProgress(new Integer[]{9, (int) downloaded});
                }
                // A stream that ends early fails the download. For example, 999,000 bytes read
                // against a Content-Length of 1,000,000 gives "File size difference".
                if (downloaded != contentLength) {
                    errorMessage = "Message : File size difference";
                    return Boolean.FALSE;
                }
                // A final update at the bar's maximum leaves the bar full before the dialog is
                // dismissed.
                publishProgress(new Integer[]{9, progressBar.getMax()});
                return Boolean.TRUE;
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Message : " + e.getMessage();
                return Boolean.FALSE;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                errorMessage = "Message : " + e.getMessage();
                return Boolean.FALSE;
            } finally {
                // Both streams are closed whatever the outcome, and the output is flushed first.
                // Errors while closing are only printed.
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPostExecute(Object result) {
            Boolean success = (Boolean) result;
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                Dialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (success) {
                    MainActivity mainActivity = this.activity;
                    // An unzip still running is cancelled before the new one starts, so only the
                    // latest zip is unpacked.
                    AsyncTask previousTask = mainActivity.unzipTask;
                    if (previousTask != null) {
                        previousTask.cancel(true);
                        mainActivity.unzipTask = null;
                    }
                    (mainActivity.unzipTask = new UnzipTask(mainActivity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    this.activity.showDownloadFailDialog(errorMessage);
                }
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            Integer[] progress = (Integer[]) values;
            if (activity.isFinishing()) {
            } else {
                // Code 1 builds the dialog, 2 sets the maximum and total, and 9 sets the byte
                // count and percent. Any other code is ignored.
                int intValue = progress[0];
                if (intValue != 1) {
                    TextView targetText;
                    String text;
                    if (intValue != 2) {
                        if (intValue != 9) {
                            return;
                        }
                        progressBar.setProgress(progress[1].intValue());
                        currentText.setText(progress[1] + " / ");
                        // The percent is computed in floating point and then truncated. 500,000 of
                        // 2,000,000 bytes shows "500000 / " and "25 %".
                        double percent = (double) progress[1].intValue() / progressBar.getMax() * 100.0;
                        targetText = percentText;
                        text = String.valueOf((int) percent) + " %";
                    } else {
                        progressBar.setMax(progress[1]);
                        totalText.setText(String.valueOf(progress[1]));
                        currentText.setText("0 / ");
                        targetText = percentText;
                        text = "0 %";
                    }
                    targetText.setText(text);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(R.layout.progressbar_style_horizontal, null);
                    titleText = (TextView) view.findViewById(R.id.tvTitle);
                    RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.RLMain);
                    progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    percentText = (TextView) view.findViewById(R.id.tvPercent);
                    currentText = (TextView) view.findViewById(R.id.tvCurrent);
                    totalText = (TextView) view.findViewById(R.id.tvTotal);
                    titleText.setText(activity.getString(R.string.msg_progress_download));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.RED));
                    builder.setView(view);
                    builder.setCancelable(false);
                    // Unlike the unzip dialog, this one has a cancel button, whose listener gets
                    // this task.
                    builder.setPositiveButton(android.R.string.cancel, new RouteLoadCancelListener(this));
                    (progressDialog = builder.create()).show();
                }
            }
        }

        /**
         * Only a weak reference is kept here. The activity field is set in onPreExecute.
         */
        public DownloadTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancelled() {
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            MainActivity mainActivity = activityRef.get();
            activity = mainActivity;
            if (mainActivity != null && !mainActivity.isFinishing()) {
                // The message is cleared only when the activity is alive and not finishing.
                errorMessage = "";
            }
        }
    }

    /**
     * Reads up to three unread notices, newest id first, from the bookmark database and opens a
     * Notice screen for each one.
     */
    public static class NoticeLoadTask extends AsyncTask {
        public WeakReference<MainActivity> activityRef;

        @Override
        public Object doInBackground(Object[] params) {
            BookMarkDb db = BookMarkDb.getInstance(activityRef.get());
            // strftime splits regdate into a date column (YYYY-MM-DD) and a time column (HH:MM).
            // Only rows with readYn 'N' are taken, sorted by id descending and limited to 3.
            String query = "select id, title, content, url, readYn, regdate, strftime('%Y-%m-%d', regdate) as regSelectDate, strftime('%H:%M', regdate) as regSelectTime from "
                    + db.noticeTable + " where readYn = 'N' order by id desc limit 3";
            ArrayList<NoticeInfo> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = db.database.rawQuery(query, null);
                // Columns are found by name, including the two computed aliases, and each row
                // becomes one NoticeInfo.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    String readYn = cursor.getString(cursor.getColumnIndex("readYn"));
                    String regDate = cursor.getString(cursor.getColumnIndex("regdate"));
                    String regSelectDate = cursor.getString(cursor.getColumnIndex("regSelectDate"));
                    String regSelectTime = cursor.getString(cursor.getColumnIndex("regSelectTime"));
                    NoticeInfo noticeInfo = new NoticeInfo();
                    noticeInfo.noticeId = id;
                    noticeInfo.noticeTitle = title;
                    noticeInfo.content = content;
                    noticeInfo.url = url;
                    noticeInfo.readYn = readYn;
                    noticeInfo.regDate = regDate;
                    noticeInfo.regSelectDate = regSelectDate;
                    noticeInfo.regSelectTime = regSelectTime;
                    list.add(noticeInfo);
                }
            } catch (Exception e) {
                // A query error is only printed, and the rows read before it are still returned.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }

        @Override
        public void onPostExecute(Object result) {
            ArrayList<NoticeInfo> list = (ArrayList<NoticeInfo>) result;
            Activity activity = activityRef.get();
            // Nothing opens if the activity is gone or finishing, or if no unread notice was
            // found.
            if (activity != null && !activity.isFinishing() && list.size() > 0) {
                for (NoticeInfo noticeInfo : list) {
                    // The notices are started one after another in list order, newest id first,
                    // each with a fade transition and its NoticeInfo under "VO".
                    Intent intent = new Intent(activity, Notice.class);
                    intent.putExtra("VO", noticeInfo);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
                }
            }
        }

        public NoticeLoadTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancelled() {}

        @Override
        public void onPreExecute() {}

        @Override
        public void onProgressUpdate(Object[] values) {}
    }
}
