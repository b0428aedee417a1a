/*
 * An edit text that shows a clear icon at its right end while it has focus and holds text; tapping
 * that icon empties the field and clears any error. The view registers itself as its own touch,
 * focus and text listener. The overridden setters only store the caller's listeners, and onTouch
 * and onFocusChange forward to them after their own handling.
 */
package com.bravitra.agplove53.y2014.sejongbus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.bravitra.agplove53.y2014.sejongbus.R;

import androidx.core.graphics.drawable.DrawableCompat;

/** 지우기 버튼이 있는 edittext */
public class ClearEditText extends AppCompatEditText implements
        View.OnFocusChangeListener, TextWatcher,
        View.OnTouchListener {

    /**
     * Wrapped and tinted with the hint color once in the constructor. Its visible flag is what
     * onTouch reads to decide whether the icon is on screen.
     */
    public Drawable mClearTextIcon;
    public OnTouchListener touchListener;
    public OnFocusChangeListener focusListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 지우기 버튼 설정
        mClearTextIcon = DrawableCompat.wrap(getContext().getDrawable(R.drawable.ic_clear_black_24dp));
        mClearTextIcon.setTintList(getHintTextColors());
        mClearTextIcon.setBounds(0, 0,
                mClearTextIcon.getIntrinsicWidth(), mClearTextIcon.getIntrinsicHeight());
        // 초기 값은 INVISIBLE
        setClearIconVisible(false);
        // Goes through super because the overridden setters below only record outside listeners
        // instead of attaching them.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 지우기 버튼을 보여줄 것인지 여부에 대하여 설정함
     *
     * @param showClearIcon 버튼을 보여줄 것인지 여부
     */
    private void setClearIconVisible(boolean showClearIcon) {
        mClearTextIcon.setVisible(showClearIcon, false);
        // The icon is attached as the right-hand compound drawable only while shown, and removed
        // with null otherwise.
        setCompoundDrawables(null, null, showClearIcon ? mClearTextIcon : null, null);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 포커스 상태로 텍스트가 있는 경우에만 버튼 표시
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (focusListener != null)
            focusListener.onFocusChange(v, hasFocus);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // 포커스 상태일 때 텍스트가 있는 경우에만 버튼 표시
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mClearTextIcon.isVisible()) {
            int x = (int) event.getX();
            // 지우기 버튼이 보이는 경우에 대하여
            boolean eat = x > getWidth() - getPaddingRight() - mClearTextIcon.getIntrinsicWidth();
            // 지우기 버튼의 터치 액션에 대하여
            if (eat) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setError(null);
                    setText(null);
                }
                // Every event in the icon area is consumed, not just ACTION_UP, so neither the
                // outside listener nor the view's own touch handling sees it, and the text is
                // cleared only when the finger lifts.
                return true;
            }
        }
        return touchListener != null && touchListener.onTouch(v, event);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener f) {
        focusListener = f;
    }
}
