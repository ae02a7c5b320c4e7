/*
 * Shows the top entertainment room tab: a banner above a pager of sub-tab pages, with a title
 * indicator. The presenter is created while the view is built. Page 1 is requested once the view
 * exists, and again on visibility if nothing usable has loaded. Results arrive in updateData,
 * which stores them and rebuilds the banner, the indicator adapter and the pager adapter from the
 * same sub-tab list before selecting the flagged tab. updateData relies on the widgets looked up
 * in initView.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.bean.room.SecondTabBean;
import com.almefen.pipiyuewan.bean.room.ThirdTabBean;
import com.almefen.pipiyuewan.fragment.room.banner.BannerView;
import com.almefen.pipiyuewan.widgt.viewpagerindicator.CommonNavigator;
import com.almefen.pipiyuewan.widgt.viewpagerindicator.CommonNavigatorAdapter;
import com.almefen.pipiyuewan.widgt.viewpagerindicator.IPagerIndicator;
import com.almefen.pipiyuewan.widgt.viewpagerindicator.IPagerTitleView;
import com.almefen.pipiyuewan.widgt.viewpagerindicator.MagicIndicator;
import com.almefen.pipiyuewan.widgt.viewpagerindicator.SimplePagerTitleView;
import com.almefen.pipiyuewan.widgt.viewpagerindicator.WrapPagerIndicator;

import java.util.List;

public class EntertainmentFragment extends BaseFragment implements IRoomListView, AbstractListAdapter.OnLoadMoreListener {

    /**
     * Path template handed to the presenter together with page number 1. The category query is
     * fixed at 0, and the %d is left unformatted here.
     */
    private static String PARAM = "room/listLatestWithBanner?catgory=0&pageNo=%d";

    private View mRootView;
    public BannerView mBannerView;
    public ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;
    private EntertainmentItemAdapter mItemAdapter;

    private String mTitle = "";
    private EntertainmentPresenter presenter;
    private static String TAG = "EntertainmentFragment";
    /**
     * Stays true until the first onVisible finishes, which allows one extra request when the
     * loaded tab list is empty.
     */
    private boolean isFirstVisible = true;
    /**
     * Last result passed to updateData, null until the first response. The indicator adapter and
     * getSelectedIndex read the sub-tabs from it.
     */
    @Nullable
    private SecondTabBean data;

    public EntertainmentFragment() {
    }

    public static EntertainmentFragment newInstance(){
        return new EntertainmentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_entertainment_tab, container, false);
        // The presenter starts here, before onViewCreated issues the first request, and stops in
        // onDestroy.
        presenter = new EntertainmentPresenter(getContext(), this);
        presenter.onCreate();
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        requestDataIfNeed();
    }

    /**
     * The adapter reads the data field live rather than a copy, and it is rebuilt on every
     * updateData. Its count is 0 while data is null.
     */
    private void setNavigatorAdapter(){
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return data == null ? 0 : data.getSubTabs().size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(data.getSubTabs().get(index).getTitle());
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#6F00D2"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to the same index, keeping the indicator
                        // and the pager in step.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setFillColor(Color.parseColor("#F0F0F0"));
                return indicator;
            }
        });
    }

    private void initView(){
        mBannerView = mRootView.findViewById(R.id.banner_view);
        viewPager = mRootView.findViewById(R.id.viewpager);
        magicIndicator = mRootView.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.35f);
        magicIndicator.setNavigator(commonNavigator);
        // Each pager callback is forwarded so the indicator follows swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        // Re-checks on every visibility change. Clearing the flag afterwards means later visits
        // retry only while data is still null.
        requestDataIfNeed();
        isFirstVisible = false;
    }

    private void requestDataIfNeed() {
        // Requests when nothing has loaded, or when the loaded tab list is empty and the
        // first-visible flag is still set. For example, after an empty response the onViewCreated
        // call and the first onVisible can both request, but later visits cannot.
        if (data == null || (data.getSubTabs().isEmpty() && isFirstVisible)) {
            setRefreshing(true);
            presenter.request(1, PARAM);
        }
    }

    @Override
    public void setData(@Nullable SecondTabBean data) {

    }

    @Override
    public void updateData(SecondTabBean data) {
        Log.d(TAG, "updateData");
        this.data = data;
        mBannerView.setData(data.getBanners());
        setNavigatorAdapter();
        // A new pager adapter is built on every update, using the child fragment manager because
        // the sub-tab pages are fragments nested in this one.
        mItemAdapter = new EntertainmentItemAdapter(getChildFragmentManager(), data.getSubTabs());
        viewPager.setAdapter(mItemAdapter);
        int index = getSelectedIndex();
        // The indicator is also told the index directly, because the page listener fires only when
        // the pager's page actually changes.
        magicIndicator.onPageSelected(index);
        viewPager.setCurrentItem(index, true);
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first sub-tab flagged as selected. For example, flags false,true,true give 1,
     * and no flag or an empty list gives 0. Requires data to be set.
     */
    public int getSelectedIndex(){
        List<ThirdTabBean> tabBeans = data.getSubTabs();
        for (int i = 0; i < tabBeans.size(); i++)
            if (tabBeans.get(i).getSelected())
                return i;
        return 0;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showNoMoreView() {

    }

    @Override
    public Fragment asFragment() {
        // Returns this instance so that callers holding only the interface can reach the fragment.
        return EntertainmentFragment.this;
    }

    @Override
    public void appendData(SecondTabBean data) {

    }

    @Override
    public void onLoadNextPage(int skip, LoadMoreLayout layout) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter started in onCreateView.
        presenter.onDestroy();
    }

}
