/*
 * Supplies the stack widget's list rows by returning a new StationRemoteViewsFactory built from
 * the application context and the adapter's intent.
 */
package com.bravitra.agplove53.y2014.sejongbus.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.station.StationRemoteViewsFactory;

public class WidgetStationStackViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StationRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
