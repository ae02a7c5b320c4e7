/*
 * An EditText that catches exceptions the framework throws during long click, drawing, measuring,
 * gravity changes and setText. For an IndexOutOfBoundsException it resets the text to a plain
 * String copy, which drops spans, and retries the call once; a second failure propagates. A
 * NullPointerException from a long click is logged together with the current text, and the click
 * is reported as not handled.
 */
package com.almefen.pipiyuewan.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class CustomEditText extends AppCompatEditText{

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performLongClick() {
        // Stays false when the super call throws, so the long click counts as not consumed.
        boolean r = false;
        try {
            r = super.performLongClick();
        } catch (NullPointerException e) {
            String originText = getText() != null ? getText().toString() : "";
            Log.e(this.toString(), String.format("text: %s ,  exception Message: %s", originText, e.getMessage()));
        }

        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // A String setText goes through the setText(CharSequence, BufferType) override below
            // before drawing is retried.
            setText(getText().toString());
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (IndexOutOfBoundsException e) {
            // The retry passes a String, so any spans or styling in the original text are lost.
            setText(text.toString());
        }
    }
}
