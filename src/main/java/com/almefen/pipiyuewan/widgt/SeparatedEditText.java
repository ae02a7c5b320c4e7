/*
 * Draws its own boxes and characters in onDraw without calling the EditText's drawing, so the
 * platform text never shows; only the boxes do. The box count comes from the first LengthFilter
 * among the input filters, and the constructor installs a 4-character one when there is none, so
 * typing stops when the boxes are full. The cursor is pinned to the end of the text, so edits can
 * only add or remove the last character. A TextWatcher redraws the boxes on each change and then
 * reports the change to the listener.
 */
package com.almefen.pipiyuewan.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Code / password field drawn as a row of separate boxes, one per character (as many as its
 * android:maxLength, 4 when none is set). Typed characters show in their boxes (as dots for a
 * password input type). The TextChangedListener hears every change and, once all boxes are filled,
 * gets the completed text.
 */
public class SeparatedEditText extends EditText {

    private static final int DEFAULT_LENGTH = 4;

    public interface TextChangedListener {
        void textChanged(CharSequence changeText);

        void textCompleted(CharSequence text);
    }

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float gap;
    private final float corner;
    private TextChangedListener textChangedListener;

    public SeparatedEditText(Context context) {
        this(context, null);
    }

    public SeparatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        gap = 10 * density;
        corner = 4 * density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.parseColor("#CCCCCC"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setCursorVisible(false);
        setBackground(null);
        setLongClickable(false);
        // getMaxLength returns -1 when no LengthFilter exists. setFilters replaces the whole
        // filter array with the single default filter.
        if (getMaxLength() < 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_LENGTH)});
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws before the listener check, so the boxes update even when no listener is
                // set.
                invalidate();
                if (textChangedListener == null) {
                    return;
                }
                textChangedListener.textChanged(s);
                // Fires each time the length reaches the box count. With maxLength 6, typing the
                // sixth character calls textChanged and then textCompleted; deleting it and typing
                // again fires textCompleted again. clearText reports an empty textChanged.
                if (s.length() == getBoxCount()) {
                    textChangedListener.textCompleted(s);
                }
            }
        });
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.textChangedListener = listener;
    }

    /** Empties all boxes. */
    public void clearText() {
        setText("");
    }

    /**
     * Returns the limit of the first LengthFilter found, or -1 when there is none.
     */
    private int getMaxLength() {
        InputFilter[] filters = getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    return ((InputFilter.LengthFilter) filter).getMax();
                }
            }
        }
        return -1;
    }

    private int getBoxCount() {
        int max = getMaxLength();
        return max > 0 ? max : DEFAULT_LENGTH;
    }

    private boolean isPassword() {
        // The mask keeps only the class and variation bits and drops flags, so TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_VARIATION_PASSWORD still matches when extra flags are set.
        int variation = getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Input always goes to the end, box after box.
        CharSequence text = getText();
        // Any other caret or selection is moved to the end. setSelection calls back in with the
        // end position, which then reaches super; the return keeps the rejected position from
        // reaching it.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getBoxCount();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Boxes are square, limited by the height or by the width left after the gaps. Example at
        // density 3 (gap 30): width 300, height 60 and 4 boxes give min(60, (300 - 90) / 4) =
        // 52.5. The row is then 300 wide, and startY is top + 3.75.
        float size = Math.min(height, (width - gap * (count - 1)) / count);
        float rowWidth = size * count + gap * (count - 1);
        float startX = left + (width - rowWidth) / 2f;
        float startY = top + (height - size) / 2f;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        // Colour and size are read from the view on every draw, so setTextColor and setTextSize
        // take effect here.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        boolean password = isPassword();
        for (int i = 0; i < count; i++) {
            float x = startX + i * (size + gap);
            box.set(x, startY, x + size, startY + size);
            canvas.drawRoundRect(box, corner, corner, boxPaint);
            // Boxes at or after the text length stay empty.
            if (i < length) {
                if (password) {
                    // The dot's radius is one eighth of the box side.
                    canvas.drawCircle(box.centerX(), box.centerY(), size / 8f, textPaint);
                } else {
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    // Ascent is negative, so subtracting the average of ascent and descent from
                    // the box centre centres the glyph's height vertically.
                    float baseline = box.centerY() - (fm.ascent + fm.descent) / 2f;
                    canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), baseline, textPaint);
                }
            }
        }
    }
}
