/*
 * The title bar that many screens put at the top of their layout (ids action_bar, toolbar,
 * title_bar): a back button on the left, a centred title, and on the right a text button, a
 * "more" button and an icon button, each hidden until a screen shows it. The back button does
 * nothing until a screen sets its listener.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

public class ActionBar extends RelativeLayout {

    private ImageView backView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView moreView;
    private ImageView rightNavView;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_action_bar, this, true);
        setBackgroundResource(R.color.home_bar_dark);
        backView = findViewById(R.id.action_bar_back);
        titleView = findViewById(R.id.action_bar_title);
        rightTextView = findViewById(R.id.action_bar_right_tv);
        moreView = findViewById(R.id.action_bar_more);
        rightNavView = findViewById(R.id.action_bar_right_nav);
    }

    public void updateTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /** colorRes is a colour resource id, e.g. R.color.white. */
    public void setRootBackground(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setPressBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /** Shows the text button on the right with this text. */
    public void showRrightTv(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
    }

    public void setRrightTvClick(View.OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    public void showMoreItem() {
        moreView.setVisibility(VISIBLE);
    }

    public void setMoreItemClick(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    /** Shows the icon button on the right with this drawable. */
    public void setRightIconRes(int iconRes) {
        rightNavView.setImageResource(iconRes);
        rightNavView.setVisibility(VISIBLE);
    }

    /** Hides every button on the right. */
    public void hideRightNav() {
        rightTextView.setVisibility(GONE);
        moreView.setVisibility(GONE);
        rightNavView.setVisibility(GONE);
    }
}
