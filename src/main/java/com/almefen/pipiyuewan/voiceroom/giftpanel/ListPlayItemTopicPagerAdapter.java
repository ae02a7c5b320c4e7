/*
 * Pages a fixed list of prebuilt views in a ViewPager, adding and removing each page's view
 * directly in the container. The view itself is the page key, so isViewFromObject compares by
 * identity. refreshData pushes a selected gift id to the adapter of every GridView page.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class ListPlayItemTopicPagerAdapter extends PagerAdapter {
    private List<View> mViewList;


    public ListPlayItemTopicPagerAdapter(List<View> mList){
        this.mViewList = mList;

    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object) {
        // 删除
        container.removeView(mViewList.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // 初始化；
        View view = mViewList.get(position);
        // Returning the same view object lets the identity check in isViewFromObject match this
        // page.
        container.addView(view);
        return mViewList.get(position);
    }

    // 数量
    @Override
    public int getCount() {
        return mViewList != null ? mViewList.size() : 0;
    }

    public void refreshData(long selectGid) {
        for (View view : mViewList) {
            if (view instanceof GridView) {
                // The cast assumes every GridView page uses ListPlayItemTopicGridViewAdapter.
                // Pages that are not GridViews are skipped.
                ListPlayItemTopicGridViewAdapter adapter = (ListPlayItemTopicGridViewAdapter) ((GridView) view).getAdapter();
                adapter.setSelectedGiftId(selectGid);
            }
        }

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
