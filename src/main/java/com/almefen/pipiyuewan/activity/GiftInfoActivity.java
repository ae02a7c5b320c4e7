/*
 * Builds a screen whose action bar closes it and whose tab strip switches between two
 * GiftListFragment pages kept in one fixed list. The list is built once in onCreate, and the pager
 * adapter reads it by position for each page, the page count and the tab title, so tab order
 * follows insertion order: index 0 holds the received gifts and index 1 the sent gifts.
 */
package com.almefen.pipiyuewan.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.fragment.message.GiftListFragment;
import com.almefen.pipiyuewan.fragment.room.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * "My gifts": two tabs of gift records, the gifts the user received and the gifts the user sent.
 * Each tab is a GiftListFragment over its own record path, paged by page number.
 */
public class GiftInfoActivity extends UmengBaseActivity {

    /**
     * These are format templates whose %d takes an integer, so formatting RECEIVED_GIFTS with 2
     * gives "gift/myReceivedGifts?pageNo=2".
     */
    static final String RECEIVED_GIFTS = "gift/myReceivedGifts?pageNo=%d";
    static final String SENT_GIFTS = "gift/mySentGifts?pageNo=%d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_info);

        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.updateTitle("我的禮物");
        actionBar.setPressBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final List<GiftListFragment> pages = new ArrayList<>();
        pages.add(GiftListFragment.newInstance(RECEIVED_GIFTS, "收到的禮物", false));
        // The last flag is the only argument besides path and title that differs between the
        // pages: false for received, true for sent.
        pages.add(GiftListFragment.newInstance(SENT_GIFTS, "送出的禮物", true));

        ViewPager viewPager = findViewById(R.id.view_pager);
        // getItem, getCount and getPageTitle all index the same pages list, so adding a page there
        // also adds its tab and title.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Creates one tab per adapter page, titled by getPageTitle, and keeps the selected tab and
        // the swiped page in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
