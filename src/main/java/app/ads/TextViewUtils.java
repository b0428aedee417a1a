/*
 * Reports whether a text view's current text has zero length; text made only of spaces does not
 * count as empty.
 */
package app.ads;

import android.text.TextUtils;
import android.widget.TextView;

public final class TextViewUtils
{
    public static boolean isEmpty(TextView textview)
    {
        return TextUtils.isEmpty(textview.getText().toString());
    }
}
