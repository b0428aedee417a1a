/*
 * A text view that enlarges its layout-defined size by a user setting. The pixel size is converted
 * back to dp, and the offset stored in app preferences is added to it. A failed read or parse
 * leaves the original size.
 */
package com.bravitra.agplove53.y2014.sejongbus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SizeableTextView extends AppCompatTextView {

    public SizeableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            SharedPreferences pref = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            int val = Integer.parseInt(pref.getString("S_FONT_SIZE_ADD", "0"));

            super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize() / getResources()
                    .getDisplayMetrics().density + val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
