package app.ads;

import com.bravitra.agplove53.y2014.sejongbus.ScheduleDialog;

public class ScheduleDialogSubscriber extends subscription.SubscriberBase
{
    public final ScheduleDialog dialog;
    public final events.SubscriptionHolder holder;

    public ScheduleDialogSubscriber(ScheduleDialog dialog, events.SubscriptionHolder holder)
    {
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void onEvent(events.ObserverEvent event)
    {
        switch ( event.code )
        {
            case 0:
                break;
        }
    }

    @Override
    public void onSubscribe(Object o)
    {
        // The handle is stored on the dialog before the holder is attached. The cast throws if the
        // argument is not a SubscriptionHandle.
        dialog.subscriptionHandle = (subscription.SubscriptionHandle)o;
        dialog.subscriptionHandle.attach(holder);
    }
}
