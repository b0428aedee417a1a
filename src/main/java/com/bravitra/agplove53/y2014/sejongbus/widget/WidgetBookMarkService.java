/*
 * Supplies the widget list's row factory: each call creates a new BookmarkWidgetViewsFactory from
 * the application context and the intent the widget passed to setRemoteAdapter.
 */
package com.bravitra.agplove53.y2014.sejongbus.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.station.BookmarkWidgetViewsFactory;

public class WidgetBookMarkService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        BookmarkWidgetViewsFactory factory = new BookmarkWidgetViewsFactory(this.getApplicationContext(), intent);
        return factory;
    }
}
