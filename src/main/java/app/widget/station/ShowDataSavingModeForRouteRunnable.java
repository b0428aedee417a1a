/*
 * Shows the data-saving-mode notice for a StationWidgetFactory: a short toast, plus the same text
 * in the widget's message view. It then pushes the factory's widgetViews to the widget manager
 * under its widgetId. Toast.makeText needs a thread with a Looper, so this has to run on such a
 * thread.
 */
package app.widget.station;

import android.view.View;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.sejongbus.R;

public class ShowDataSavingModeForRouteRunnable implements Runnable {
    public final StationWidgetFactory factory;

    public ShowDataSavingModeForRouteRunnable(StationWidgetFactory factory) {
        this.factory = factory;
    }

    @Override
    public void run() {
        Toast.makeText(this.factory.context, R.string.msg_data_saving_mode, Toast.LENGTH_SHORT).show();
        this.factory.widgetViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
        this.factory.widgetViews.setTextViewText(R.id.tvMessage, this.factory.context.getString(R.string.msg_data_saving_mode));
        this.factory.appWidgetManager.updateAppWidget(this.factory.widgetId, this.factory.widgetViews);
    }
}
