/*
 * The tool bar of the home and message tabs: a left and a right button, and between them one title
 * per page of the ViewPager given to init, read from the pager adapter's page titles and rebuilt
 * whenever the adapter changes. The current page's title is highlighted; tapping a title shows its
 * page. Its layout also holds the create-room and activity buttons, hidden until a screen shows
 * them (found by their ids).
 */
package com.almefen.pipiyuewan.fragment.room;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

public class RoomToolBar extends LinearLayout {

    private ImageView leftBtn;
    private ImageView rightBtn;
    private LinearLayout tabs;
    private ViewPager viewPager;

    public RoomToolBar(Context context) {
        super(context);
        initView(context);
    }

    public RoomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.widget_room_tool_bar, this);
        leftBtn = findViewById(R.id.room_bar_left);
        rightBtn = findViewById(R.id.room_bar_right);
        tabs = findViewById(R.id.room_bar_tabs);
    }

    /** Shows the pager's page titles; the pager's adapter must be set before. */
    public void init(ViewPager pager) {
        viewPager = pager;
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildTabs();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            title.setPadding(padding, 0, padding, 0);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabs.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = (TextView) tabs.getChildAt(i);
            title.setSelected(i == position);
            title.setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.home_bar_tab_selected : R.color.home_bar_tab_normal));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? 18 : 16);
        }
    }

    public void setLeftBtnClickListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightBtnClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setRightIv(int resId) {
        rightBtn.setImageResource(resId);
    }

    public void showRightNav() {
        rightBtn.setVisibility(VISIBLE);
    }

    public void hideRightNav() {
        rightBtn.setVisibility(GONE);
    }

    public void hideLeftNav() {
        leftBtn.setVisibility(GONE);
    }
}
