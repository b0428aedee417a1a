/*
 * Accepts only 0 and 1, which map to the unknown and blocked-impression event types. Any other
 * value, for example 2, maps to null, so accepts returns false.
 */
package app.component;

import com.google.android.gms.internal.ads.p0_2;

public final class EventTypeFilter implements ValueValidator {
    public static final ValueValidator INSTANCE = new EventTypeFilter();

    @Override // ads.ValueValidator
    public final boolean accepts(int value) {
        p0_2 eventType;
        if (value == 0) {
            eventType = p0_2.EVENT_TYPE_UNKNOWN;
        } else if (value != 1) {
            eventType = null;
        } else {
            eventType = p0_2.BLOCKED_IMPRESSION;
        }
        return eventType != null;
    }
}
