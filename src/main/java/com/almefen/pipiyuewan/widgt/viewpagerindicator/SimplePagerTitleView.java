package com.almefen.pipiyuewan.widgt.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A one-line tab title that shows its text in the normal colour, and in the selected colour while
 * its page is the selected one.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setTextColor(normalColor);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (!isSelected()) {
            setTextColor(normalColor);
        }
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (isSelected()) {
            setTextColor(selectedColor);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setSelected(true);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        setTextColor(normalColor);
    }

    /**
     * Bounds of the drawn text, relative to this view: the text is centred, so its width and line
     * height are placed in the middle.
     */
    Rect getContentRect() {
        Paint paint = getPaint();
        int textWidth = (int) paint.measureText(getText().toString());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int textHeight = (int) (metrics.descent - metrics.ascent);
        int left = (getWidth() - textWidth) / 2;
        int top = (getHeight() - textHeight) / 2;
        return new Rect(left, top, left + textWidth, top + textHeight);
    }
}
