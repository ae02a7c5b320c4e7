/*
 * Hosts a two-page ranking screen: a ViewPager of DiamondRankContainerFragment pages, created with
 * 0 and 1, kept in step with a SlidetabRelateLayout tab strip. onCreate binds views with
 * ButterKnife, then initView installs the adapter and page listener, then initTab fills
 * subFragmentList and notifies the adapter. That order is required because initTab reads
 * viewPager.getAdapter(). Tab clicks move the pager, and each page change calls onInvisible on the
 * old IMessageView and onVisible on the new one.
 */
package com.almefen.pipiyuewan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.luck.picture.lib.R;
import com.almefen.pipiyuewan.fragment.DiamondRankContainerFragment;
import com.almefen.pipiyuewan.fragment.message.IMessageView;
import com.almefen.pipiyuewan.fragment.room.SlidetabRelateLayout;

import java.util.ArrayList;
import java.util.List;

public class RankTopInfoActivity extends UmengBaseActivity {


    private final String TAG = "RankTopInfoActivity";

    /**
     * Backs the pager adapter; each list index is a page position and a tab index.
     */
    private List<IMessageView> subFragmentList = new ArrayList<>();

    /**
     * The toolbar id comes from the imported picture-library R, while the other views name the
     * app's R in full.
     */
    @BindView(R.id.toolbar)
    public Toolbar bar;


    @BindView(com.almefen.pipiyuewan.R.id.slide_tab)
    public SlidetabRelateLayout slideTab;

    @BindView(com.almefen.pipiyuewan.R.id.viewpager)
    public ViewPager viewPager;

    private ContentPagerAdapter adapter;

    public static RankTopInfoActivity newInstance() {

        return new RankTopInfoActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.almefen.pipiyuewan.R.layout.activity_rank_info);
        ButterKnife.bind(this, getWindow().getDecorView());
        initView();
        initTab();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    private void initView() {
        adapter = new ContentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected: " + position);
                // curVisibleFragment is null until the first page change, so the first selection
                // skips onInvisible; the page shown at start never gets onVisible from here.
                if (curVisibleFragment!=null) {
                    curVisibleFragment.onInvisible();
                }

                curVisibleFragment = subFragmentList.get(position);
                if (curVisibleFragment!=null){
                    curVisibleFragment.onVisible();
                }
                slideTab.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads subFragmentList on every call, so the page count follows the list after
     * notifyDataSetChanged; instantiateItem puts any page the manager already holds back into
     * that list.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return subFragmentList.get(position).asFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof IMessageView) {
                subFragmentList.set(position, (IMessageView) item);
            }
            return item;
        }


        @Override
        public int getCount() {

            return subFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subFragmentList.get(position).getTitle();
        }
    }

    private IMessageView curVisibleFragment;

    public void initTab() {
        // Clearing first stops repeated calls from adding duplicate pages.
        subFragmentList.clear();

        DiamondRankContainerFragment richFragment = DiamondRankContainerFragment.newInstance(0);
        subFragmentList.add(richFragment);
        DiamondRankContainerFragment charmFragment = DiamondRankContainerFragment.newInstance(1);
        subFragmentList.add(charmFragment);

        viewPager.getAdapter().notifyDataSetChanged();
        bar.setTitle("排行榜");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tab click only moves the pager; the pager's onPageSelected then highlights the tab, so
        // both stay in step.
        slideTab.addTabClickListenr(new SlidetabRelateLayout.TabClickListener() {
            @Override
            public void onTabClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
    }



    @Override
    public void onStop() {
        Log.i(TAG, "onStop");

        super.onStop();
    }

    @Override
    public void onDestroy() {


        super.onDestroy();

        Log.i(TAG, "onDestroy");
    }

}
