/*
 * Keeps a clear drawable in the end slot of the field exactly while it holds text. Each text
 * change runs afterTextChanged, which resets that slot. A touch released over the end padding
 * empties the field, and that change hides the control again.
 */
package com.branetix.sudic.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field with a clear control at its end, shown while the field holds text; a tap on it
 * empties the field.
 */
public class ClearEditView extends AppCompatEditText implements TextWatcher {
    private Drawable clearDrawable_;

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable_ = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        // Bounds are set by hand, at half the intrinsic size, because setCompoundDrawables draws
        // each drawable with the bounds it already has.
        clearDrawable_.setBounds(0, 0, clearDrawable_.getIntrinsicWidth() / 2, clearDrawable_.getIntrinsicHeight() / 2);
        addTextChangedListener(this);
        updateClearControl();
    }

    private void updateClearControl() {
        Drawable[] ds = getCompoundDrawables();
        // Slot 2 is the right-hand one; the other three are passed back unchanged so drawables set
        // by the layout stay.
        setCompoundDrawables(ds[0], ds[1], length() > 0 ? clearDrawable_ : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight spans the drawable plus padding, so the hit area runs from the
        // drawable's left edge to the view's edge; the null check ignores that strip while the
        // field is empty.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearControl();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
