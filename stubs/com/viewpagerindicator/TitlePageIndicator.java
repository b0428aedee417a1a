// Stand-in for ViewPagerIndicator's TitlePageIndicator (only an apklib for the old support
// library is served): the pager's page titles in a row, the current one in the selected colour
// and underlined.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int selectedColor = Color.BLACK;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A pager without an adapter is accepted here and the indicator simply draws nothing;
     * ViewPagerIndicator throws IllegalStateException.
     */
    public void setViewPager(ViewPager view) {
        pager = view;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getFontSpacing() * 1.8f);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        float slot = getWidth() / (float) count;
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            boolean current = i == pager.getCurrentItem();
            paint.setColor(current ? selectedColor : Color.GRAY);
            paint.setFakeBoldText(current);
            canvas.drawText(title == null ? "" : title.toString(), slot * i + slot / 2f, baseline, paint);
            if (current) {
                canvas.drawRect(slot * i, getHeight() - 4, slot * (i + 1), getHeight(), paint);
            }
        }
    }

    /**
     * Scrolling is ignored here, so the titles change only when a page is selected;
     * ViewPagerIndicator slides them with the scroll offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
