/*
 * Lets the user pick two widget background colors, one for the title and one for the content. They
 * are saved as hex strings in the widget's preference under "widget_pref_" plus its id, where
 * WidgetStationOne.updateWidget reads them. When the id belongs to a provider whose class name
 * contains "WidgetBookMark", onCreate first stores an empty preference, pushes that widget's list
 * layout with its tap targets, and returns RESULT_OK with the id. Picks change only the fields and
 * previews; the Save button writes them and closes the screen.
 */
package com.bravitra.agplove53.y2014.sejongbus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.ads.IntentExtras;
import app.info.RouteInfo;

import com.bravitra.agplove53.y2014.sejongbus.R;

import base.BaseActivity;

import util.LocaleContextWrapper;
import util.PrefStore;
import util.RouteUtils;

import es.dmoral.coloromatic.ColorOMaticDialog;
import es.dmoral.coloromatic.ColorOMaticUtil;
import es.dmoral.coloromatic.IndicatorMode;
import es.dmoral.coloromatic.OnColorSelectedListener;

import es.dmoral.coloromatic.colormode.ColorMode;

public class WidgetStationSettingColor extends BaseActivity implements View.OnClickListener {
    public int widgetId = 0;
    /**
     * 0xFFFFFF has no alpha byte, so as an ARGB int it is white with alpha 0, fully transparent.
     * This matches the "#00ffffff" fallback the widget uses.
     */
    public int titleColor = 0xFFFFFF;
    public int contentColor = 0xFFFFFF;

    public TextView titleView;
    public TextView contentView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the Save button.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen language before the Activity attaches, so
        // resources load in that locale.
        String language = RouteUtils.getLanguage(base);
        Context context = LocaleContextWrapper.wrap(base, language);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        RouteUtils.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_station_setting_color);
        Toast.makeText(this,"", Toast.LENGTH_SHORT);
        Intent intent = getIntent();
        if (intent.hasExtra("appWidgetId")) {
            // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID.
            widgetId = intent.getIntExtra("appWidgetId", 0);

            // The id's provider class decides whether this screen must build the bookmark widget's
            // first layout.
            String className = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId).provider.getClassName();
            if (className.contains("WidgetBookMark")) {
                RouteInfo prefData = new RouteInfo();
                // A new RouteInfo replaces whatever was saved for this id, which gives Save a
                // preference to load later.
                PrefStore.save(this, prefData, "widget_pref_" + widgetId);

                {
                    RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.activity_widget_bookmark);
                    views.setEmptyView(R.id.list, R.id.tvMessage);

                    // widget list intent
                    Intent viewIntent = new Intent(this, WidgetBookMarkService.class);
                    // Each intent carries the widget id, and the id is also used as the request
                    // code for every PendingIntent below.
                    IntentExtras.putExtraWithUri(viewIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);
                    views.setRemoteAdapter(R.id.list, viewIntent);

                    Intent listIntent = new Intent(this, WidgetBookMark.class);
                    listIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_LIST5");
                    IntentExtras.putExtraWithUri(listIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);
                    PendingIntent listPendingIntent = PendingIntent.getBroadcast(this, widgetId, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The template lets each list row add its own extras and broadcast
                    // ACTION_LIST5 to WidgetBookMark.
                    views.setPendingIntentTemplate(R.id.list, listPendingIntent);

                    Intent reloadIntent = new Intent(this, WidgetBookMark.class);
                    reloadIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_RELOAD5");
                    IntentExtras.putExtraWithUri(reloadIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, widgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent);

                    Intent startIntent = new Intent(this, WidgetBookMark.class);
                    startIntent.setAction("com.bravitra.agplove53.y2014.sejongbus.widget.ACTION_START5");
                    IntentExtras.putExtraWithUri(startIntent, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId, Intent.URI_INTENT_SCHEME);
                    PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, widgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);

                    AppWidgetManager.getInstance(this).updateAppWidget(widgetId, views);

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    // The widget host keeps a newly placed widget only if its configuration
                    // Activity returns RESULT_OK with the widget id.
                    setResult(RESULT_OK, resultValue);
                }

            }
        }

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setOnClickListener(this);

        contentView = (TextView) findViewById(R.id.tvContent);
        contentView.setOnClickListener(this);

        // The previews start from the defaults, not from any saved colors.
        titleView.setBackgroundColor(titleColor);
        contentView.setBackgroundColor(contentColor);

        AppCompatButton okButton;
        okButton = (AppCompatButton) findViewById(R.id.btnSave);
        okButton.setOnClickListener(this);

        AppCompatButton initButton;
        initButton = (AppCompatButton) findViewById(R.id.btnInit);
        initButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTitle: {
                int currentColor = titleColor;
                // The dialog reports the pick through this listener, which stores the color for
                // Save and repaints the preview.
                final OnColorSelectedListener colorChanged = new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int newColor) {
                        titleColor = newColor;
                        titleView.setBackgroundColor(newColor);
                    }
                };

                final boolean showAlpha = true;
                // ARGB mode with a hex indicator lets the user set alpha too, and Save keeps it.
                final ColorMode initialMode = ColorMode.ARGB;
                final IndicatorMode initialFormat = IndicatorMode.HEX;
                new ColorOMaticDialog.Builder()
                        .initialColor(currentColor)
                        .colorMode(initialMode)
                        .indicatorMode(initialFormat)
                        .showColorIndicator(showAlpha)
                        .onColorSelected(colorChanged)
                        .create()
                        .show(getSupportFragmentManager(), "tvTitleColorOMaticDialog");
                break;
            }

            case R.id.tvContent: {
                int currentColor = contentColor;
                final OnColorSelectedListener colorChanged = new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int newColor) {
                        contentColor = newColor;
                        contentView.setBackgroundColor(newColor);
                    }
                };

                final boolean showAlpha = true;
                final ColorMode initialMode = ColorMode.ARGB;
                final IndicatorMode initialFormat = IndicatorMode.HEX;
                new ColorOMaticDialog.Builder()
                        .initialColor(currentColor)
                        .colorMode(initialMode)
                        .indicatorMode(initialFormat)
                        .showColorIndicator(showAlpha)
                        .onColorSelected(colorChanged)
                        .create()
                        .show(getSupportFragmentManager(), "tvContentColorOMaticDialog");
                break;
            }

            case R.id.btnInit: {
                // Restores both colors to the transparent default. The reset is stored only if
                // Save is pressed afterwards.
                titleColor = 0xFFFFFF;
                contentColor = 0xFFFFFF;
                titleView.setBackgroundColor(0xFFFFFF);
                contentView.setBackgroundColor(contentColor);
                break;
            }

            case R.id.btnSave: {
                // Get prefData
                RouteInfo prefData = (RouteInfo) PrefStore.load(this,"widget_pref_" + widgetId);

                // Store Color Pref
                boolean includeAlpha = true;
                // Formatted with alpha included, so the stored hex keeps transparency. The
                // widget's isValidColor check decides whether the string is used.
                prefData.titleColorHex = ColorOMaticUtil.getFormattedColorString(titleColor, includeAlpha);
                prefData.contentColorHex = ColorOMaticUtil.getFormattedColorString(contentColor, includeAlpha);

                // set prefData
                PrefStore.save(this, prefData, "widget_pref_" + widgetId);

                // Nothing here redraws the widget. The saved strings take effect when the widget's
                // drawing code next reads them, as WidgetStationOne.updateWidget does.
                finish();
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
