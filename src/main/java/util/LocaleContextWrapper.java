/*
 * wrap() returns a context whose resources resolve in the given language. It builds that context
 * from a copy of the current configuration, so the base context's configuration stays as it was; a
 * null or empty language wraps the context unchanged.
 */
package util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** A context whose resources speak the given language. */
public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return new LocaleContextWrapper(context);
        }
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}
