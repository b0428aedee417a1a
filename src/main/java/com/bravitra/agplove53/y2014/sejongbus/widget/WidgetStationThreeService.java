/*
 * Supplies the three-style widget's list rows by returning a new StationWidgetFactory built from
 * the application context and the adapter's intent.
 */
package com.bravitra.agplove53.y2014.sejongbus.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.station.StationWidgetFactory;

public class WidgetStationThreeService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StationWidgetFactory(this.getApplicationContext(), intent);
    }
}
